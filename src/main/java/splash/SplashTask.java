package splash;

import com.bluelinelabs.conductor.f_2;

import functions.ActionListener;
import functions.Consumer;
import app.di2.MainController;
import navigation.RouterTransaction;
import transitions.Transition;

/**
 * One class serves two callback roles, selected by type. The presenter creates it with type 0 and
 * with type 1.
 */
public final class SplashTask implements ActionListener, Consumer {
    public final int type;
    public final SplashController.SplashPresenter presenter;

    public SplashTask(SplashController.SplashPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        // Type 0 ignores every emitted value. Any other type calls the router's j().
        switch (this.type) {
            case 0:
                // progress values need no handling
                return;
            default:
                presenter.getRouter().j();
                return;
        }
    }

    /**
     * Builds a transaction to MainController using Transition(0) and passes it to the router's
     * E().
     */
    @Override
    public final void run() {
        f_2 router = presenter.getRouter();
        RouterTransaction transaction = new RouterTransaction(new MainController());
        transaction.setChangeHandler(new Transition(0));
        router.E(transaction);
    }
}
