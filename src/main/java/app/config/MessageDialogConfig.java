/*
 * Holds the title, message and two button labels of a yes/no dialog. createModel installs an
 * AlertDialogPresenter, and writeToParcel appends the four strings after the inherited cancelable
 * flag.
 */
package app.config;

import android.os.Parcel;

import app.dialog.AlertDialogPresenter;
import app.presenter.PresenterContext;

/**
 * A two-button question; the result is true for the positive button.
 */
public class MessageDialogConfig extends FlagDialogConfig {

    public final String title;
    public final String message;
    public final String positiveButton;
    public final String negativeButton;

    public MessageDialogConfig(String title, String message, String positiveButton, String negativeButton) {
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @Override
    public void createModel(PresenterContext context) {
        context.model = new AlertDialogPresenter(context.context);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is cancelable, title, message, positive, negative; anything that reads
        // it must take the fields in that order.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positiveButton);
        dest.writeString(negativeButton);
    }
}
