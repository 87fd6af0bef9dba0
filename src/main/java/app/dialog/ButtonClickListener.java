/*
 * Turns a click on one of the alert's two buttons into a Boolean result for the StatePresenter,
 * then closes the owning presenter with release so its queue advances.
 */
package app.dialog;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    /** 0 for the positive button, anything else for the negative one. */
    public final int kind;
    public final AlertDialogPresenter owner;
    public final StatePresenter presenter;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind decides the result: 0 delivers TRUE and any other value delivers FALSE; the
        // which argument is not read.
        switch (this.kind) {
        case 0:
            this.presenter.deliverResult(Boolean.TRUE);
            this.owner.dismiss(true);
            break;
        default:
            this.presenter.deliverResult(Boolean.FALSE);
            this.owner.dismiss(true);
            break;
        }
    }

    public ButtonClickListener(AlertDialogPresenter owner, StatePresenter presenter, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.presenter = presenter;
    }
}
