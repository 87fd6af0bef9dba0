package app.colorpicker.listeners;

/**
 * Told the colour each time the picker's selection changes.
 */
public interface ColorChangeListener {
    void onColorChanged(int selectedColor);
}
