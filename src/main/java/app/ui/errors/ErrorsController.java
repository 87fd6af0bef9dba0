/*
 * Drives the gas error screen: a nested presenter fills two LinearLayout lists in a GasErrorView
 * from streams made by ErrorController.ErrorControllerHelpers.createErrorSource. On attach it
 * subscribes to the interpreter's updates and then loads the registered and active lists. Each
 * load clears its layout and subscribes an ErrorsEventObserver, whose kind picks the layout rows
 * go into; all results are observed on the main scheduler. When an EVENT_ERRORS_RECEIVED update
 * arrives, both lists are reloaded. On detach, the four Disposable fields are disposed before the
 * base class detaches the view.
 */
package app.ui.errors;

import android.widget.LinearLayout;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.controller.error.gaserror.GasErrorView;

import app.base.Layout;
import app.decode.FaultGroup;
import app.error.ErrorController;
import app.error.ErrorDataInterpreter;
import app.mvp.BaseView;
import app.mvp.Presenter;
import app.mvp.PresenterController;
import app.presenter.PresenterTaskQueue;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

@Layout(R.layout.controller_gas_error)
public final class ErrorsController extends PresenterController<ErrorsController.ErrorsPresenter, GasErrorView> {

    /**
     * Holds the four subscriptions that tie the error streams to the attached view.
     */
    public static final class ErrorsPresenter extends Presenter<BaseView> {

        public final MainApplication application;
        public final ErrorDataInterpreter errorDataInterpreter;
        public final Scheduler mainScheduler;
        /**
         * These four stay null until attachView or a load assigns them; each reload overwrites its
         * field with the new subscription.
         */
        public Disposable stateSubscription;
        public Disposable actualErrorsSubscription;
        public Disposable messagesSubscription;
        public Disposable registeredErrorsSubscription;

        /**
         * Each argument is checked for null up front, so a missing dependency fails at
         * construction time rather than on first use.
         */
        public ErrorsPresenter(MainApplication application, ErrorDataInterpreter errorDataInterpreter, PresenterTaskQueue popupManager, Scheduler mainScheduller) {
            super();
            Intrinsics.checkNotNullParameter(application, "mainApplication");
            Intrinsics.checkNotNullParameter(errorDataInterpreter, "errorDataInterpreter");
            Intrinsics.checkNotNullParameter(popupManager, "popupManager");
            Intrinsics.checkNotNullParameter(mainScheduller, "mainScheduler");
            this.application = application;
            this.errorDataInterpreter = errorDataInterpreter;
            this.mainScheduler = mainScheduller;
        }

        @Override
        public final void init() {
        }

        @Override
        public final void detachView(BaseView baseView) {
            GasErrorView gasErrorView = (GasErrorView) baseView;
            Intrinsics.checkNotNullParameter(gasErrorView, "view");
            // Null checks cover a detach before the matching subscription was ever made; disposing
            // stops callbacks that would look up layouts on the view.
            if (this.stateSubscription != null) {
                this.stateSubscription.dispose();
            }
            if (this.registeredErrorsSubscription != null) {
                this.registeredErrorsSubscription.dispose();
            }
            if (this.messagesSubscription != null) {
                this.messagesSubscription.dispose();
            }
            if (this.actualErrorsSubscription != null) {
                this.actualErrorsSubscription.dispose();
            }
            super.detachView(gasErrorView);
        }

        @Override
        public final void attachView(BaseView baseView) {
            GasErrorView gasErrorView = (GasErrorView) baseView;
            Intrinsics.checkNotNullParameter(gasErrorView, "view");
            // Runs before the loads below, which read this.view to find the layouts to clear.
            super.attachView(gasErrorView);
            // Kind 0 ignores every event except EVENT_ERRORS_RECEIVED, which triggers both loads
            // again.
            this.stateSubscription = this.errorDataInterpreter.updates.observeOn(this.mainScheduler).subscribe(new ErrorsEventObserver(this, 0));
            loadRegisteredErrors();
            loadActiveErrors();
        }

        public final void loadActiveErrors() {
            LinearLayout linearLayout;
            GasErrorView gasErrorView = (GasErrorView) this.view;
            // With no view or no layout, clearing is skipped but the subscriptions are still made;
            // otherwise old rows are removed so a reload does not duplicate them.
            if (!(gasErrorView == null || (linearLayout = (LinearLayout) gasErrorView.findCachedView(R.id.listViewCarActual)) == null)) {
                linearLayout.removeAllViews();
            }
            int defaultTab = ErrorController.DEFAULT_TAB_INDEX;
            // Kinds 1 and 2 both append to listViewCarActual, which is cleared once above, so
            // messages and active errors share one list and their rows appear in arrival order.
            this.messagesSubscription = ErrorController.ErrorControllerHelpers.createErrorSource(FaultGroup.USTERKI_KOMUNIKATY, this.errorDataInterpreter, this.application).observeOn(this.mainScheduler).subscribe(new ErrorsEventObserver(this, 1));
            this.actualErrorsSubscription = ErrorController.ErrorControllerHelpers.createErrorSource(FaultGroup.USTERKI_AKTUALNE_GAZU, this.errorDataInterpreter, this.application).observeOn(this.mainScheduler).subscribe(new ErrorsEventObserver(this, 2));
        }

        public final void loadRegisteredErrors() {
            LinearLayout linearLayout;
            GasErrorView gasErrorView = (GasErrorView) this.view;
            if (!(gasErrorView == null || (linearLayout = (LinearLayout) gasErrorView.findCachedView(R.id.listViewCarRegistered)) == null)) {
                linearLayout.removeAllViews();
            }
            int defaultTab = ErrorController.DEFAULT_TAB_INDEX;
            // Kind 3 goes to the observer's default branch, which fills listViewCarRegistered.
            this.registeredErrorsSubscription = ErrorController.ErrorControllerHelpers.createErrorSource(FaultGroup.USTERKI_ZAPAMIETANE_GAZU, this.errorDataInterpreter, this.application).observeOn(this.mainScheduler).subscribe(new ErrorsEventObserver(this, 3));
        }
    }
}
