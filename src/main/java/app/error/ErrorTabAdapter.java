package app.error;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.support.RouterPagerAdapter;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;

import java.util.Objects;

import app.mvp.PresenterController;
import app.ui.carerrors.CarErrorsController;
import app.ui.errors.ErrorsController;

public final class ErrorTabAdapter extends RouterPagerAdapter {
    public final Integer[] tabTitles;

    public final MainApplication application;

    public ErrorTabAdapter(MainApplication application, ErrorController parentController) {
        super(parentController);
        // The order of this array fixes the tab positions. It must match the cases in
        // configureRouter: 0 is the gas errors tab, 1 the car errors tab.
        this.tabTitles = new Integer[]{R.string.errors_gas_text, R.string.errors_car_text};
        this.application = application;
    }

    @Override
    public final int getCount() {
        // The page count follows the titles. A title with no matching switch case makes
        // configureRouter throw.
        return tabTitles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return application.getString(tabTitles[position]);
    }

    @Override
    public final void configureRouter(Router router, int position) {
        // A controller is pushed only while the router's backstack is empty, so calling this again
        // for the same page adds nothing.
        boolean routerHasController = router.getBackstackSize() > 0;

        if (!routerHasController) {
            PresenterController controller = null;

            switch (position) {
                case 0:
                    controller = new ErrorsController();
                    break;
                case 1:
                    controller = new CarErrorsController();
                    break;
            }

            // A position other than 0 or 1 leaves controller null, and this throws
            // NullPointerException.
            Objects.requireNonNull(controller);
            router.setRoot(RouterTransaction.with(controller));
        }
    }
}
