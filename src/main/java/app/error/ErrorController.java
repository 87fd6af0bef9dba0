/*
 * Shows error lists as swipeable tabs: an injected presenter holds the pager adapter and, when a
 * view attaches, sets it on the view pager and links the tab strip to that pager, undoing the link
 * on detach. When the controller enters, it selects its item in the toolbar. Static helpers build
 * an Observable that loads one group of errors in the background, and add error rows to a layout,
 * giving each row a new decoder as its info listener.
 */
package app.error;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.bluelinelabs.conductor.support.RouterPagerAdapter;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.controller.error.ErrorView;
import com.google.android.material.tabs.TabLayout;

import dagger.android.DispatchingAndroidInjector;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import app.base.Injector;
import app.base.Layout;
import app.decode.FaultGroup;
import app.decode.PackedValueDecoder;
import app.fuel.FuelEventHandler;
import app.mvp.BaseView;
import app.mvp.Presenter;
import app.mvp.PresenterController;
import app.toolbar.ToolbarController;

/**
 * Controller that shows the errors in tabs.
 */
@Layout(R.layout.controller_error)
public final class ErrorController extends PresenterController<ErrorController.ErrorControllerPresenter, ErrorView> implements Injector {
    /**
     * Handed out unchanged by controllerInjector; nothing in this class assigns it.
     */
    public DispatchingAndroidInjector<Controller> controllerInjector;

    public static final int DEFAULT_TAB_INDEX = 0;

    /**
     * Dereferenced in onChangeStarted on every entering change, so it must be set before the
     * controller first enters.
     */
    public ToolbarController toolbarOwner;

    // -----------------------------------------------------------------------------------------------------------------------------------
    // INSTANCE
    // -----------------------------------------------------------------------------------------------------------------------------------

    public static final class ErrorControllerModule {
    }

    public static final class ErrorControllerHelpers {
        /**
         * Loads the errors of the given type on the scheduler {@code Schedulers.computation()}.
         */
        public static Observable createErrorSource(FaultGroup mainErrorType, ErrorDataInterpreter errorDataInterpreter, MainApplication mainApplication) {
            // The handler is the Observable's subscribe function, so no loading starts until
            // subscription, and subscribeOn moves that work to the computation pool.
            FuelEventHandler loader = new FuelEventHandler(mainErrorType, errorDataInterpreter, mainApplication);
            // A new loader is built on every call, so two calls never share loader state.
            return Observable.create(loader).subscribeOn(Schedulers.computation());
        }

        /**
         * Adds the layout of every row to the given layout.
         */
        @SuppressWarnings("unchecked")
        public static void addErrorRows(LinearLayout layout, List list) {
            // The raw list is cast unchecked; an element that is not an ErrorRow throws
            // ClassCastException here.
            for (ErrorRow row : (List<ErrorRow>) list) {
                // For an ExpandableErrorRow, getLayout first detaches the view from any old
                // parent, so a row can be added again without Android rejecting a view that
                // already has a parent.
                layout.addView(row.getLayout());
                // Each row gets its own decoder rather than a shared one.
                row.setListener(new PackedValueDecoder(8));
            }
        }
    }

    public static final class ErrorControllerPresenter extends Presenter<BaseView> {
        public final RouterPagerAdapter adapter;

        public ErrorControllerPresenter(RouterPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void init() {
        }

        @Override
        public final void attachView(final BaseView baseView) {
            ErrorView view = (ErrorView) baseView;

            // The base class attaches the view before its views are looked up, and the adapter is
            // set before setupWithViewPager so the tab strip can build its tabs from the adapter's
            // page titles.
            super.attachView(view);
            ((ViewPager) view.findCachedView(R.id.viewPager)).setAdapter(adapter);
            ((TabLayout) view.findCachedView(R.id.tabLayout)).setupWithViewPager((ViewPager) view.findCachedView(R.id.viewPager));
        }

        @Override
        public final void detachView(final BaseView baseView) {
            // Unlinks the tab strip from the pager before the base class detaches the view,
            // reversing attachView.
            ErrorView view = (ErrorView) baseView;
            ((TabLayout) view.findCachedView(R.id.tabLayout)).setupWithViewPager(null);
            super.detachView(view);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // LIFECYCLE
    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void onChangeStarted(ControllerChangeHandler changeHandler, ControllerChangeType changeData) {
        // The toolbar item is selected only when the change data's isEnter flag is set.
        if (changeData.isEnter) {
            toolbarOwner.selectItem(R.id.key);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // INJECTION METHODS
    // -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final DispatchingAndroidInjector<Controller> controllerInjector() {
        return controllerInjector;
    }
}
