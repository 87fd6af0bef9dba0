package dialog;

import android.app.Dialog;

import app.config.CustomDialogConfig;
import app.dialog.CustomDialogPresenter;

/**
 * Queues a dialog that a factory builds on the current activity.
 */
public final class TaskRequest extends CustomDialogConfig {

    public TaskRequest(CustomDialogPresenter.DialogFactory<Dialog> task, boolean cancelable) {
        super(task, cancelable);
    }
}
