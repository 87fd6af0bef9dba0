package splash;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.di2.MainController;
import app.transition.TransitionHandler;

/**
 * One class serves two callback roles, selected by type. The presenter creates it with type 0 and
 * with type 1.
 */
public final class SplashTask implements Consumer, Action {
    public final int type;
    public final SplashController.SplashPresenter presenter;

    public SplashTask(SplashController.SplashPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        // Type 0 ignores every emitted value. Any other type calls the router's
        // popCurrentController().
        switch (this.type) {
            case 0:
                // progress values need no handling
                return;
            default:
                presenter.getRouter().popCurrentController();
                return;
        }
    }

    /**
     * Builds a transaction to MainController using Transition(0) and passes it to the router's
     * setRoot().
     */
    @Override
    public final void run() {
        Router router = presenter.getRouter();
        RouterTransaction transaction = RouterTransaction.with(new MainController());
        transaction.pushChangeHandler(new TransitionHandler(0));
        router.setRoot(transaction);
    }
}
