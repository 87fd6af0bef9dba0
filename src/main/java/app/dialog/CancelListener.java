/*
 * Reacts to a dialog being cancelled, picking by kind whether to flush a StatePresenter or dismiss
 * a MessageDialogPresenter.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    /** 0 and 1 flush a state presenter, anything else dismisses a message dialog presenter. */
    public final int kind;
    public final Object target;

    public CancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Kinds 0 and 1 do the same thing, and target must match the kind or the cast throws.
        switch (this.kind) {
        case 0:
            ((StatePresenter) this.target).flushPending();
            break;
        case 1:
            ((StatePresenter) this.target).flushPending();
            break;
        default:
            ((MessageDialogPresenter) this.target).dismiss(true);
            break;
        }
    }
}
