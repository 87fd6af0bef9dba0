/*
 * Shows a two-button alert built from a MessageDialogConfig when a StatePresenter calls restore,
 * and closes it again through dismiss. Button clicks and cancellation go to listeners that report
 * back to that same StatePresenter. isActive is true only while a dialog is held, and dismiss
 * clears it before the base class does its queue work.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import com.mirerio.stagfuel.R;

import app.config.MessageDialogConfig;

import java.lang.ref.WeakReference;

public final class AlertDialogPresenter
extends AbstractDialogPresenter<MessageDialogConfig, Boolean> {
    /**
     * The context is held weakly, so this presenter alone does not keep it reachable; restore
     * reads it twice through get().
     */
    public final WeakReference<Context> contextRef;
    public AlertDialog dialog;

    @Override
    public final boolean isActive() {
        return this.dialog != null;
    }

    @Override
    public final void restore(Parcelable data, StatePresenter presenter) {
        MessageDialogConfig msg = (MessageDialogConfig)data;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.contextRef.get());
        builder.setTitle(msg.title);
        builder.setMessage(msg.message);
        // Kind 0 makes the positive button deliver TRUE and kind 1 makes the negative button
        // deliver FALSE; both then dismiss with release.
        ButtonClickListener positive = new ButtonClickListener(this, presenter, 0);
        builder.setPositiveButton(msg.positiveButton, positive);
        ButtonClickListener negative = new ButtonClickListener(this, presenter, 1);
        builder.setNegativeButton(msg.negativeButton, negative);
        // Cancel kind 0 only flushes the presenter's pending state, and that dismisses this view
        // if it is still active.
        builder.setOnCancelListener(new CancelListener(0, presenter));
        builder.setCancelable(msg.cancelable);
        AlertDialog dialog = builder.create();
        // The dialog is shown before getButton is called below, since an AlertDialog creates its
        // buttons when it is shown.
        dialog.show();
        this.dialog = dialog;
        TypedArray array = this.contextRef.get().obtainStyledAttributes(R.styleable.DialogStyle);
        int color = array.getColor(1, 0);
        // The codes -1, -3 and -2 are the positive, neutral and negative button ids, and all three
        // get the colour read from attribute index 1 (default 0).
        this.dialog.getButton(-1).setTextColor(color);
        this.dialog.getButton(-3).setTextColor(color);
        this.dialog.getButton(-2).setTextColor(color);
        array.recycle();
    }

    @Override
    public final void dismiss(boolean release) {
        if (this.dialog == null) {
            super.dismiss(release);
            return;
        }
        this.dialog.dismiss();
        // The field is cleared before the base dismiss runs, so isActive is already false while
        // the queue moves on.
        this.dialog = null;
        super.dismiss(release);
    }

    public AlertDialogPresenter(Context context) {
        super();
        this.contextRef = new WeakReference<Context>(context);
    }
}
