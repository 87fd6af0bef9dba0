/*
 * Writes one checkbox's new state into the OptionsDialog preferences, with the index from
 * construction picking the key. Indices 0 to 4 map to gps_speed and then the current, average,
 * connection and refuel consumption keys. Any other index maps to daily_consumption. apply updates
 * memory at once and persists to disk asynchronously.
 */
package app.dialogs;

import android.widget.CompoundButton;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int index;
    public final OptionsDialog dialog;


    public PreferenceToggleListener(OptionsDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (index) {
            case 0:
                dialog.settings.fuelPrefs.edit().putBoolean("gps_speed", isChecked).apply();
                return;
            case 1:
                dialog.settings.fuelPrefs.edit().putBoolean("current_consumption", isChecked).apply();
                return;
            case 2:
                dialog.settings.fuelPrefs.edit().putBoolean("average_consumption", isChecked).apply();
                return;
            case 3:
                dialog.settings.fuelPrefs.edit().putBoolean("connection_consumption", isChecked).apply();
                return;
            case 4:
                dialog.settings.fuelPrefs.edit().putBoolean("refuel_consumption", isChecked).apply();
                return;
            // Every index above 4, including out-of-range values, falls through to this key.
            default:
                dialog.settings.fuelPrefs.edit().putBoolean("daily_consumption", isChecked).apply();
        }
    }
}
