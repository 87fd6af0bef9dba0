/*
 * Holds the private "bluetooth_model" preferences file, opened through the application context.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class BluetoothModel extends PrefsModelBase {
    public final SharedPreferences bluetoothPrefs;

    public BluetoothModel(final Context context) {
        super(0);
        bluetoothPrefs = context.getApplicationContext()
                .getSharedPreferences("bluetooth_model", Context.MODE_PRIVATE);
    }
}
