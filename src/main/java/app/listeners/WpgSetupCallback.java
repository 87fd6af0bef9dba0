package app.listeners;

import app.events.InterpreterCommand;
import app.events.ParameterEvent;
import io.reactivex.functions.Consumer;

/**
 * The WPG presenter's subscriber; mode tells the source: 0 the parameter events, 1 the
 * interpreters' state changes, 2 the end of the fast-switch window.
 */
public final class WpgSetupCallback implements Consumer<Object> {
    public final WpgController.WpgPresenter wpgPresenter;
    public final int mode;

    public WpgSetupCallback(WpgController.WpgPresenter wpgPresenter, int mode) {
        this.wpgPresenter = wpgPresenter;
        this.mode = mode;
    }

    @Override
    public void accept(Object event) {
        WpgController.WpgPresenter presenter = wpgPresenter;
        switch (mode) {
            case 0:
                // new parameter values refresh the IPG status; other events may add or drop it
                if (presenter.view == null) {
                    return;
                }
                if (event == ParameterEvent.EVENT_NEW_DATA) {
                    presenter.showIpgStatus();
                } else {
                    presenter.updateLayoutVisibility();
                }
                return;
            case 1:
                // the indicator's data or the setters changed: show them again
                if (presenter.view == null || event != InterpreterCommand.INTERPRETER_STATUS_CHANGED) {
                    return;
                }
                presenter.bindSpinners();
                presenter.updateLayoutVisibility();
                presenter.setLoaded(true);
                return;
            default:
                // the 255 s the indicator was unlocked for are over: leave the screen
                if (presenter.router != null) {
                    presenter.router.popCurrentController();
                }
        }
    }
}
