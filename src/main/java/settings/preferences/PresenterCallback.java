package settings.preferences;

import io.reactivex.functions.Consumer;

/**
 * Re-reads which settings rows are usable: mode 0 on a setter status event, 1 on a connection
 * state change.
 */
public final class PresenterCallback implements Consumer<Object> {
    public final SettingsController.SettingsPresenter presenter;
    public final int mode;

    public PresenterCallback(SettingsController.SettingsPresenter presenter, int mode) {
        this.presenter = presenter;
        this.mode = mode;
    }

    @Override
    public void accept(Object event) {
        // both sources change whether the interpreters are initialised
        presenter.updateGasTankSettings();
    }
}
