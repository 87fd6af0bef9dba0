/*
 * Keeps the two car error lists in step with the error interpreter while a view is attached.
 * attachView subscribes to the interpreter's updates and loads once at once; each
 * EVENT_ERRORS_RECEIVED then runs loadErrors again, which empties both lists and starts one source
 * per fault group. Rows from each source come back on mainScheduler and go into the view's cached
 * LinearLayout. detachView disposes the three subscriptions before the base class detaches.
 */
package app.ui.carerrors;

import android.widget.LinearLayout;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.controller.error.carerror.CarErrorView;

import java.util.List;

import app.base.Layout;
import app.decode.FaultGroup;
import app.error.ErrorController;
import app.error.ErrorDataInterpreter;
import app.events.ErrorEvent;
import app.mvp.BaseView;
import app.mvp.Presenter;
import app.mvp.PresenterController;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * The car errors tab: the petrol-side errors the controller reports, current ones above, stored
 * ones below. It works as the gas errors tab (ErrorsController) does.
 */
@Layout(R.layout.controller_car_error)
public final class CarErrorsController extends PresenterController<CarErrorsController.CarErrorsPresenter, CarErrorView> {

    public static final class CarErrorsPresenter extends Presenter<BaseView> {
        public final MainApplication application;
        public final ErrorDataInterpreter errorDataInterpreter;
        /**
         * Thread on which the update events and both row sources are observed, so every list
         * change is made there.
         */
        public final Scheduler mainScheduler;
        public Disposable stateSubscription;
        public Disposable actualErrorsSubscription;
        public Disposable registeredErrorsSubscription;

        public CarErrorsPresenter(MainApplication application, ErrorDataInterpreter errorDataInterpreter, Scheduler mainScheduler) {
            this.application = application;
            this.errorDataInterpreter = errorDataInterpreter;
            this.mainScheduler = mainScheduler;
        }

        /**
         * Nothing to set up; all work starts in attachView.
         */
        @Override
        public final void init() {
        }

        @Override
        public final void attachView(BaseView baseView) {
            super.attachView(baseView);
            // Both lists are reloaded whenever errors are received.
            stateSubscription = errorDataInterpreter.updates.observeOn(mainScheduler).subscribe(event -> {
                if (event == ErrorEvent.EVENT_ERRORS_RECEIVED) {
                    loadErrors();
                }
            });
            // The first load runs without waiting for an EVENT_ERRORS_RECEIVED, so the lists are
            // filled as soon as the view attaches.
            loadErrors();
        }

        @Override
        public final void detachView(BaseView baseView) {
            // Disposing before super.detachView stops pending rows from reaching the lists; the
            // null checks cover a detach when a subscription was never made.
            if (stateSubscription != null) {
                stateSubscription.dispose();
            }
            if (actualErrorsSubscription != null) {
                actualErrorsSubscription.dispose();
            }
            if (registeredErrorsSubscription != null) {
                registeredErrorsSubscription.dispose();
            }
            super.detachView(baseView);
        }

        /**
         * Clears both lists, then fills them with the current and the stored petrol errors.
         */
        public final void loadErrors() {
            // Emptying both lists first makes a reload replace the rows instead of appending to
            // them.
            clearList(R.id.listViewCarActual);
            clearList(R.id.listViewCarRegistered);
            // The current and stored sources run independently, so either list may be filled
            // first; the raw List cast hands the rows on untyped.
            actualErrorsSubscription = ErrorController.ErrorControllerHelpers.createErrorSource(FaultGroup.USTERKI_AKTUALNE_BENZYNY, errorDataInterpreter, application)
                    .observeOn(mainScheduler).subscribe(rows -> addRows(R.id.listViewCarActual, (List) rows));
            registeredErrorsSubscription = ErrorController.ErrorControllerHelpers.createErrorSource(FaultGroup.USTERKI_ZAPAMIETANE_BENZYNY, errorDataInterpreter, application)
                    .observeOn(mainScheduler).subscribe(rows -> addRows(R.id.listViewCarRegistered, (List) rows));
        }

        public final void clearList(int listId) {
            CarErrorView carErrorView = (CarErrorView) view;
            // With no view or no cached list there is nothing to clear.
            LinearLayout list = carErrorView == null ? null : (LinearLayout) carErrorView.findCachedView(listId);
            if (list != null) {
                list.removeAllViews();
            }
        }

        /**
         * Rows that arrive after the view has gone are dropped.
         */
        public final void addRows(int listId, List rows) {
            // The view is read when the rows arrive, not when loadErrors ran.
            CarErrorView carErrorView = (CarErrorView) view;
            LinearLayout list = carErrorView == null ? null : (LinearLayout) carErrorView.findCachedView(listId);
            if (list != null) {
                ErrorController.ErrorControllerHelpers.addErrorRows(list, rows);
            }
        }
    }
}
