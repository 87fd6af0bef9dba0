/*
 * Handles clicks on the calibration dialog's two buttons, with the action code given at
 * construction picking the branch: 0 is erase and any other value is finish. When the dialog's
 * device controller reports deviceInitialized, it builds a confirmation message from string
 * resources and submits it through the dialog's task queue. It then subscribes a
 * CalibrationResultConsumer with the matching kind, which acts on the user's boolean answer. The
 * dialog itself is cancelled right after the submit, so the answer is handled after the dialog is
 * gone.
 */
package app.dialogs;

import android.view.View;

import app.config.MessageDialogConfig;

import com.mirerio.stagfuel.R;

public final class CalibrationButtonListener implements View.OnClickListener {

    public final int action;

    public final CalibrationDialog dialog;

    public CalibrationButtonListener(CalibrationDialog calibrationDialog, int action) {
        this.action = action;
        this.dialog = calibrationDialog;

    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Confirmation is asked only when deviceInitialized is set. The dialog is cancelled
                // either way, without waiting for the answer.
                if (dialog.gasState.deviceInitialized) {
                    MessageDialogConfig messageObj = new MessageDialogConfig(dialog.getContext().getString(R.string.erase_confirmation_title), dialog.getContext().getString(R.string.erase_confirmation), dialog.getContext().getString(R.string.message_button_ok), dialog.getContext().getString(R.string.message_button_cancel));
                    dialog.dialogManager.submitBoolean(messageObj).subscribe(
                            new CalibrationResultConsumer(dialog, 0));
                }
                dialog.cancel();
                return;
            // Any action other than 0 lands here. It differs from the erase branch only in its
            // title string and in passing kind 1 to the consumer, which rewrites the gas
            // consumption setting instead of sending an erase command.
            default:
                if (dialog.gasState.deviceInitialized) {
                    MessageDialogConfig messageObj = new MessageDialogConfig(dialog.getContext().getString(R.string.dialog_calibration_finish_button), dialog.getContext().getString(R.string.erase_confirmation), dialog.getContext().getString(R.string.message_button_ok), dialog.getContext().getString(R.string.message_button_cancel));
                    dialog.dialogManager.submitBoolean(messageObj).subscribe(
                            new CalibrationResultConsumer(dialog, 1));
                }
                dialog.cancel();
        }
    }
}
