/*
 * Shows a Dialog made by a supplied factory when a StatePresenter calls restore, with
 * cancelability taken from a CustomDialogConfig. Cancelling hands control to the presenter's
 * flushPending, and dismiss closes the dialog, clears it, then runs the base dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;

import app.config.CustomDialogConfig;

public final class CustomDialogPresenter<T extends Dialog> extends AbstractDialogPresenter<CustomDialogConfig, Object> {
    public T dialog;
    public final DialogFactory<T> factory;

    public CustomDialogPresenter(Context context, DialogFactory<T> dialogFactory) {
        this.factory = dialogFactory;
    }

    @Override
    public final boolean isActive() {
        return this.dialog != null;
    }

    @Override
    public final void restore(Parcelable data, StatePresenter presenter) {
        CustomDialogConfig customDialogConfig = (CustomDialogConfig) data;
        // With no factory the dialog field keeps its earlier value, which may be null, and then
        // nothing is shown.
        if (this.factory != null) {
            this.dialog = (T) this.factory.create();
        }
        if (this.dialog != null) {
            this.dialog.setCancelable(customDialogConfig.cancelable);
            this.dialog.show();
            // The cancel listener is attached after show; kind 1 makes cancelling flush the
            // presenter's pending state.
            this.dialog.setOnCancelListener(new CancelListener(1, presenter));
        }
    }

    @Override
    public final void dismiss(boolean bl) {
        if (this.dialog == null) {
            super.dismiss(bl);
            return;
        }
        this.dialog.dismiss();
        this.dialog = null;
        super.dismiss(bl);
    }

    public interface DialogFactory<K extends Dialog> {
        /**
         * create returns a plain Dialog, which restore casts to T without a check.
         */
        Dialog create();
    }
}
