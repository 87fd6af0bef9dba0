package app.settings;

import android.content.Context;

import com.mirerio.stagfuel.R;

import java.util.LinkedHashMap;

import app.decode.ConfigKey;
import app.obd.protocol.SetterManager;

/**
 * Builds the label table of a setting whose value is one of a few codes.
 */
public final class SettingsLoader {
    public final ConfigKey key;
    public final SettingsMapping mapping;

    public SettingsLoader(ConfigKey key, SettingsMapping mapping) {
        this.key = key;
        this.mapping = mapping;
    }

    /**
     * Settings without a label table get an empty mapping. The setter manager is not read: the
     * labels are the app's own.
     */
    public static SettingsLoader load(ConfigKey key, SetterManager setters, Context context) {
        LinkedHashMap<Integer, Integer> labelCodes = new LinkedHashMap<>();
        switch (key) {
            case NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU:
                labelCodes.put(R.string.gas_level_indicator_type_0, 0);
                labelCodes.put(R.string.gas_level_indicator_type_1, 1);
                labelCodes.put(R.string.gas_level_indicator_type_2, 2);
                labelCodes.put(R.string.gas_level_indicator_type_3, 3);
                break;
            case NASTAWA_TYP_CENTRALKI_LED:
                labelCodes.put(R.string.led_type_0, 0);
                labelCodes.put(R.string.led_type_1, 1);
                // code 2 is the LED-400 panel (LED_MODE_400)
                labelCodes.put(R.string.led_type_400, 2);
                break;
            default:
                break;
        }
        return new SettingsLoader(key, new SettingsMapping(context, labelCodes));
    }
}
