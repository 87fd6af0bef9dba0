/*
 * Turns a PresenterSpec into a shown text dialog: restore builds and shows an EditTextDialog,
 * limits its field to the spec's maxLength, and wires OK to convert the text and pass it to the
 * StatePresenter. The dialog field is the state these methods share: restore sets it, isActive
 * reads it and dismiss clears it.
 */
package requests;

import android.content.Context;
import android.os.Parcelable;
import android.text.InputFilter;

import app.dialog.AbstractDialogPresenter;
import app.dialog.CancelListener;
import app.dialog.EditTextDialog;
import app.dialog.StatePresenter;

/**
 * Shows a PresenterSpec in an EditTextDialog; OK delivers the entered text as the spec's value
 * type, Cancel and back drop the request.
 */
public final class TextEntryPresenter extends AbstractDialogPresenter<PresenterSpec, Object> {
    public final Context context;
    public EditTextDialog dialog;

    public TextEntryPresenter(Context context) {
        this.context = context;
    }

    @Override
    public final boolean isActive() {
        return dialog != null;
    }

    @Override
    public final void restore(Parcelable data, StatePresenter presenter) {
        final PresenterSpec spec = (PresenterSpec) data;
        final EditTextDialog dialog = new EditTextDialog(context);
        this.dialog = dialog;
        dialog.setOnCancelListener(new CancelListener(1, presenter));
        // The views exist only once the dialog has been created by show().
        dialog.show();
        dialog.titleView.setText(spec.title);
        dialog.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(spec.maxLength)});
        dialog.okButton.setOnClickListener(v -> {
            String text = dialog.editText.getText().toString();
            Object value;
            try {
                // The typed text is passed to the value type's public String constructor; if the
                // type has no such constructor or building it fails, the raw String is delivered
                // instead.
                value = spec.valueType.getConstructor(String.class).newInstance(text);
            } catch (ReflectiveOperationException e) {
                value = text;
            }
            presenter.deliverResult(value);
            dismiss(true);
        });
        dialog.cancelButton.setOnClickListener(v -> dialog.cancel());
    }

    @Override
    public final void dismiss(boolean release) {
        // With no dialog shown, only the superclass's dismiss runs.
        if (dialog == null) {
            super.dismiss(release);
            return;
        }
        dialog.dismiss();
        // Clearing the field makes isActive report false afterwards.
        dialog = null;
        super.dismiss(release);
    }
}
