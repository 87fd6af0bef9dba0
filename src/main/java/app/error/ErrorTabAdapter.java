package app.error;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;

import java.util.Objects;

import app.base.ControllerPagerAdapter;
import app.mvp.PresenterController;
import app.ui.carerrors.CarErrorsController;
import app.ui.errors.ErrorsController;

public final class ErrorTabAdapter extends ControllerPagerAdapter {
    public final Integer[] tabTitles;

    public final MainApplication application;

    public ErrorTabAdapter(MainApplication application, ErrorController parentController) {
        super(parentController);
        // The order of this array fixes the tab positions. It must match the cases in
        // pushTabController: 0 is the gas errors tab, 1 the car errors tab.
        this.tabTitles = new Integer[]{R.string.errors_gas_text, R.string.errors_car_text};
        this.application = application;
    }

    @Override
    public final int getCount() {
        // The page count follows the titles. A title with no matching switch case makes
        // pushTabController throw.
        return tabTitles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return application.getString(tabTitles[position]);
    }

    @Override
    public final void pushTabController(com.bluelinelabs.conductor.e router, int position) {
        // A controller is pushed only while router.a.d is empty, so calling this again for the
        // same page adds nothing.
        boolean routerHasController = router.a.d.size() > 0;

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
            router.E(new e3.g_2(controller));
        }
    }
}
