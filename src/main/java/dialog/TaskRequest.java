package dialog;

import android.app.Dialog;

import app.config.CustomDialogConfig;
import app.dialog.CustomDialogPresenter;
import app.presenter.PresenterContext;

/**
 * Queues a dialog that a factory builds on the current activity.
 */
public final class TaskRequest extends CustomDialogConfig {
    public final CustomDialogPresenter.DialogFactory<Dialog> task;

    public TaskRequest(CustomDialogPresenter.DialogFactory<Dialog> task, boolean cancelable) {
        super(cancelable);
        this.task = task;
    }

    @Override
    public void createModel(PresenterContext context) {
        context.model = new CustomDialogPresenter<Dialog>(context.context, task);
    }
}
