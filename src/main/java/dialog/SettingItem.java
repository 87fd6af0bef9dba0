package dialog;

import app.config.ValueDialogConfig;
import decoder.FloatDecoder;

/**
 * A setting edited as text: title, the input kind of the edit field, the decoder of the typed
 * text and the current value shown when the dialog opens.
 */
public final class SettingItem extends ValueDialogConfig {
    public final String title;
    public final int inputKind;
    public final Class<FloatDecoder> decoder;
    public String value;

    public SettingItem(String title, int inputKind, Class<FloatDecoder> decoder) {
        this.title = title;
        this.inputKind = inputKind;
        this.decoder = decoder;
    }

    /**
     * The typed text as the decoder reads it.
     */
    public Object decode(String text) throws ReflectiveOperationException {
        return decoder.getDeclaredConstructor().newInstance().decode(text);
    }
}
