package app.colorpicker.listeners;

/**
 * Told when the colour dialog is left without a choice.
 */
public interface ColorCancelListener {
    void onColorCancel();
}
