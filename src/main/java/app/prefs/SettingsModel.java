/*
 * Holds the private "settings_model" preferences file, opened through the application context.
 * Callers can build it with the constructor or with the null-checking create factory.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsModel extends PrefsModelBase {
    public final SharedPreferences settingsPrefs;

    public SettingsModel(final Context context) {
        super(0);
        settingsPrefs = context.getApplicationContext()
                .getSharedPreferences("settings_model", Context.MODE_PRIVATE);
    }

    /**
     * Rejects a null context with an explicit NullPointerException.
     */
    public static SettingsModel create(final Context context) {
        if (context == null) {
            throw new NullPointerException("Context is Null!");
        }
        return new SettingsModel(context);
    }
}
