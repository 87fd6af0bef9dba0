package app.ui.errors;

import android.widget.LinearLayout;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.error.gaserror.GasErrorView;

import app.error.ErrorController;
import app.events.ErrorEvent;

import java.util.List;

/**
 * Kind 0 handles ErrorEvent values; kinds 1 and 2 add rows to the actual list, the rest to the
 * registered list.
 */
public final class ErrorsEventObserver implements m4.b_2 {
    public final int kind;
    public final ErrorsController.ErrorsPresenter presenter;

    public ErrorsEventObserver(ErrorsController.ErrorsPresenter errorsPresenter, int kind) {
        this.kind = kind;
        this.presenter = errorsPresenter;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        LinearLayout linearLayout = null;
        ErrorsController.ErrorsPresenter errorsPresenter = this.presenter;
        switch (kind) {
            case 0:
                ErrorEvent errorEvent = (ErrorEvent) obj;
                o5.b_2.d("this$0", errorsPresenter);
                // EVENT_ERRORS_STATE is ignored; only received errors trigger a reload.
                if (errorEvent == ErrorEvent.EVENT_ERRORS_RECEIVED) {
                    errorsPresenter.loadRegisteredErrors();
                    errorsPresenter.loadActiveErrors();
                    return;
                }
                return;
            case 1:
                List messageErrors = (List) obj;
                o5.b_2.d("this$0", errorsPresenter);
                int messagesTab = ErrorController.DEFAULT_TAB_INDEX;
                GasErrorView messagesView = (GasErrorView) errorsPresenter.view;
                if (messagesView != null) {
                    // Kinds 1 and 2 share listViewCarActual, so message rows and active gas error
                    // rows end up in one list.
                    linearLayout = (LinearLayout) messagesView.findCachedView(R.id.listViewCarActual);
                }
                o5.b_2.b(linearLayout);
                o5.b_2.c("errorElements", messageErrors);
                ErrorController.ErrorControllerHelpers.addErrorRows(linearLayout, messageErrors);
                return;
            case 2:
                List activeErrors = (List) obj;
                o5.b_2.d("this$0", errorsPresenter);
                int activeTab = ErrorController.DEFAULT_TAB_INDEX;
                GasErrorView activeView = (GasErrorView) errorsPresenter.view;
                if (activeView != null) {
                    linearLayout = (LinearLayout) activeView.findCachedView(R.id.listViewCarActual);
                }
                o5.b_2.b(linearLayout);
                o5.b_2.c("errorElements", activeErrors);
                ErrorController.ErrorControllerHelpers.addErrorRows(linearLayout, activeErrors);
                return;
            default:
                List registeredErrors = (List) obj;
                o5.b_2.d("this$0", errorsPresenter);
                int registeredTab = ErrorController.DEFAULT_TAB_INDEX;
                GasErrorView registeredView = (GasErrorView) errorsPresenter.view;
                if (registeredView != null) {
                    // The default branch serves kind 3, which loadRegisteredErrors creates.
                    linearLayout = (LinearLayout) registeredView.findCachedView(R.id.listViewCarRegistered);
                }
                o5.b_2.b(linearLayout);
                o5.b_2.c("errorElements", registeredErrors);
                ErrorController.ErrorControllerHelpers.addErrorRows(linearLayout, registeredErrors);
                return;
        }
    }
}
