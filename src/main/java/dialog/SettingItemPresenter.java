/*
 * Builds a new EditTextDialog from a SettingItem each time restore runs and keeps it in dialog,
 * which is what isActive reports. The OK handler decodes the typed text through the item's decoder
 * class, hands the value to the StatePresenter, then dismisses. dismiss closes the dialog, clears
 * the field and passes on to the base class.
 */
package dialog;

import android.content.Context;
import android.os.Parcelable;
import android.text.InputType;

import app.dialog.AbstractDialogPresenter;
import app.dialog.EditTextDialog;
import app.dialog.StatePresenter;

/**
 * Shows a SettingItem in the edit-text dialog. OK delivers the decoded text (text the decoder
 * rejects keeps the dialog open); cancel closes it without a result.
 */
public final class SettingItemPresenter extends AbstractDialogPresenter<SettingItem, Object> {
    public final Context context;
    public EditTextDialog dialog;

    public SettingItemPresenter(Context context) {
        this.context = context;
    }

    @Override
    public boolean isActive() {
        return dialog != null;
    }

    @Override
    public void restore(Parcelable config, StatePresenter stage) {
        SettingItem item = (SettingItem) config;
        EditTextDialog dialog = new EditTextDialog(context);
        this.dialog = dialog;
        // Back presses and outside touches cannot close the dialog, so it closes only through
        // dismiss, which also clears the dialog field.
        dialog.setCancelable(false);
        dialog.show();
        dialog.titleView.setText(item.title);
        dialog.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.editText.setImeOptions(item.imeOptions);
        dialog.editText.setText(item.value);
        dialog.okButton.setOnClickListener(v -> {
            Object value;
            try {
                value = item.decode(dialog.editText.getText().toString());
            } catch (ReflectiveOperationException | NumberFormatException e) {
                return;
            }
            // The result is delivered before dismiss runs, while the presenter is still active.
            stage.deliverResult(value);
            dismiss(true);
        });
        dialog.cancelButton.setOnClickListener(v -> dismiss(true));
    }

    @Override
    public void dismiss(boolean release) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.dismiss(release);
    }
}
