/*
 * Shows a single-button alert from a SimpleDialogConfig when a StatePresenter calls restore, and
 * keeps that presenter so a result can be sent back later. deliverResult forwards a Boolean and
 * then dismisses with release. Cancelling dismisses with release but sends no result. isActive is
 * true only while a dialog is held.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import com.mirerio.stagfuel.R;

import app.config.SimpleDialogConfig;

import app.main.DialogClickListener;

public final class MessageDialogPresenter
extends AbstractDialogPresenter<SimpleDialogConfig, Boolean> {
    public AlertDialog dialog;
    public final Context context;
    /** The state presenter of the shown dialog, set by restore. */
    public StatePresenter statePresenter;

    public MessageDialogPresenter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean isActive() {
        return this.dialog != null;
    }

    @Override
    public final void restore(Parcelable data, StatePresenter presenter) {
        SimpleDialogConfig msg = (SimpleDialogConfig)data;
        // This presenter is stored so deliverResult can reach it once restore has run.
        this.statePresenter = presenter;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(msg.title);
        builder.setMessage(msg.message);
        // The only button is the neutral one, and its listener gets kind 2 and this presenter.
        DialogClickListener listener = new DialogClickListener(2, this);
        builder.setNeutralButton(msg.buttonText, listener);
        // Cancel kind 2 calls dismiss(true) on this presenter, so the queue advances without any
        // result being delivered.
        builder.setOnCancelListener(new CancelListener(2, this));
        builder.setCancelable(msg.cancelable);
        AlertDialog dialog = builder.create();
        dialog.show();
        this.dialog = dialog;
        TypedArray array = this.context.obtainStyledAttributes(R.styleable.DialogStyle);
        int color = array.getColor(1, 0);
        // Text colour comes from index 1 of DialogStyle (default 0) and is set on the positive,
        // neutral and negative buttons.
        this.dialog.getButton(-1).setTextColor(color);
        this.dialog.getButton(-3).setTextColor(color);
        this.dialog.getButton(-2).setTextColor(color);
        array.recycle();
    }

    /** The button: passes the result on and closes with release, so the queue advances. */
    public final void deliverResult(boolean result) {
        this.statePresenter.deliverResult(result);
        // Release is true here, so the base dismiss also frees the queue entry and starts the next
        // one.
        dismiss(true);
    }

    @Override
    public final void dismiss(boolean release) {
        if (this.dialog == null) {
            super.dismiss(release);
            return;
        }
        this.dialog.dismiss();
        // Clearing the field before super.dismiss makes isActive false while the base class
        // releases the entry.
        this.dialog = null;
        super.dismiss(release);
    }
}
