package settingsui;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.SettingsModel;

/**
 * Stores the fuel cost typed on the settings screen into the settings model's preferences.
 */
public final class FuelSettingsController {
    public final SharedPreferences preferences;

    public FuelSettingsController(Context context) {
        this.preferences = SettingsModel.create(context).settingsPrefs;
    }
}
