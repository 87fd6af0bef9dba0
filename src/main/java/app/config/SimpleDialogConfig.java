/*
 * Holds the title, message and single button label of a one-button dialog. createModel installs a
 * MessageDialogPresenter, which gets only the context.
 */
package app.config;

import android.os.Parcel;

import app.dialog.MessageDialogPresenter;
import app.presenter.PresenterContext;

/**
 * A message with one button; the result is true when it is pressed.
 */
public class SimpleDialogConfig extends FlagDialogConfig {

    public final String title;
    public final String message;
    public final String buttonText;

    public SimpleDialogConfig(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    public void createModel(PresenterContext context) {
        context.model = new MessageDialogPresenter(context.context);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is cancelable from the superclass, then title, message, buttonText.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(buttonText);
    }
}
