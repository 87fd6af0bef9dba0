package dialog;

import app.config.ValueDialogConfig;
import app.presenter.PresenterContext;
import decoder.FloatDecoder;

/**
 * A setting edited as text: title, the IME action of the edit field (6 is "done"), the decoder of
 * the typed text and the current value shown when the dialog opens.
 */
public final class SettingItem extends ValueDialogConfig {
    public final String title;
    public final int imeOptions;
    public final Class<FloatDecoder> decoder;
    public String value;

    public SettingItem(String title, int imeOptions, Class<FloatDecoder> decoder) {
        this.title = title;
        this.imeOptions = imeOptions;
        this.decoder = decoder;
    }

    @Override
    public void createModel(PresenterContext context) {
        context.model = new SettingItemPresenter(context.context);
    }

    /**
     * The typed text as the decoder reads it.
     */
    public Object decode(String text) throws ReflectiveOperationException {
        return decoder.getDeclaredConstructor().newInstance().decode(text);
    }
}
