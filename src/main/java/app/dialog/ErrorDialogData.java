package app.dialog;

import app.config.SimpleDialogConfig;

/**
 * An error message with one button.
 */
public final class ErrorDialogData extends SimpleDialogConfig {

    public ErrorDialogData(String title, String message, String buttonText) {
        super(title, message, buttonText);
    }
}
