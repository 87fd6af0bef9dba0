/*
 * Consumer for the error screen's streams, with behaviour chosen by kind. Kind 0 receives
 * ErrorEvent values and reloads both lists. Kinds 1 and 2 append rows to the listViewCarActual
 * layout, and all other kinds append to listViewCarRegistered. The presenter's view is read on
 * every callback, so layouts are looked up when rows arrive, not when the observer is created.
 */
package app.ui.errors;

import android.widget.LinearLayout;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.error.gaserror.GasErrorView;

import app.error.ErrorController;
import app.events.ErrorEvent;

import io.reactivex.functions.Consumer;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorsEventObserver implements Consumer {
    public final int kind;
    public final ErrorsController.ErrorsPresenter presenter;

    public ErrorsEventObserver(ErrorsController.ErrorsPresenter errorsPresenter, int kind) {
        this.kind = kind;
        this.presenter = errorsPresenter;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        // Stays null when the presenter has no view, which makes the checkNotNull below throw.
        LinearLayout linearLayout = null;
        ErrorsController.ErrorsPresenter errorsPresenter = this.presenter;
        switch (kind) {
            case 0:
                ErrorEvent errorEvent = (ErrorEvent) obj;
                Intrinsics.checkNotNullParameter(errorsPresenter, "this$0");
                // EVENT_ERRORS_STATE and any other value are ignored.
                if (errorEvent == ErrorEvent.EVENT_ERRORS_RECEIVED) {
                    errorsPresenter.loadRegisteredErrors();
                    errorsPresenter.loadActiveErrors();
                    return;
                }
                return;
            // Cases 1 and 2 do the same work; both write into listViewCarActual.
            case 1:
                List messageErrors = (List) obj;
                Intrinsics.checkNotNullParameter(errorsPresenter, "this$0");
                int messagesTab = ErrorController.DEFAULT_TAB_INDEX;
                GasErrorView messagesView = (GasErrorView) errorsPresenter.view;
                if (messagesView != null) {
                    linearLayout = (LinearLayout) messagesView.findCachedView(R.id.listViewCarActual);
                }
                // Throws when the view is detached or the layout is not found, before any rows are
                // added.
                Intrinsics.checkNotNull(linearLayout);
                Intrinsics.checkNotNullExpressionValue(messageErrors, "errorElements");
                ErrorController.ErrorControllerHelpers.addErrorRows(linearLayout, messageErrors);
                return;
            case 2:
                List activeErrors = (List) obj;
                Intrinsics.checkNotNullParameter(errorsPresenter, "this$0");
                int activeTab = ErrorController.DEFAULT_TAB_INDEX;
                GasErrorView activeView = (GasErrorView) errorsPresenter.view;
                if (activeView != null) {
                    linearLayout = (LinearLayout) activeView.findCachedView(R.id.listViewCarActual);
                }
                Intrinsics.checkNotNull(linearLayout);
                Intrinsics.checkNotNullExpressionValue(activeErrors, "errorElements");
                ErrorController.ErrorControllerHelpers.addErrorRows(linearLayout, activeErrors);
                return;
            // Covers kind 3 and any unlisted kind, always writing to listViewCarRegistered.
            default:
                List registeredErrors = (List) obj;
                Intrinsics.checkNotNullParameter(errorsPresenter, "this$0");
                int registeredTab = ErrorController.DEFAULT_TAB_INDEX;
                GasErrorView registeredView = (GasErrorView) errorsPresenter.view;
                if (registeredView != null) {
                    linearLayout = (LinearLayout) registeredView.findCachedView(R.id.listViewCarRegistered);
                }
                Intrinsics.checkNotNull(linearLayout);
                Intrinsics.checkNotNullExpressionValue(registeredErrors, "errorElements");
                ErrorController.ErrorControllerHelpers.addErrorRows(linearLayout, registeredErrors);
                return;
        }
    }
}
