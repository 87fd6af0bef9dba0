/*
 * Holds the private "fuel_screen_model" preferences file, opened through the application context.
 * Callers can build it with the constructor or with the null-checking create factory.
 */
package app.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public final class FuelScreenModel extends PrefsModelBase {
    public final SharedPreferences fuelPrefs;

    public FuelScreenModel(ContextWrapper context) {
        super(0);
        fuelPrefs = context.getApplicationContext()
                .getSharedPreferences("fuel_screen_model", Context.MODE_PRIVATE);
    }

    /**
     * Fails fast with a clear message on a null context, before getApplicationContext would be
     * called on it.
     */
    public static FuelScreenModel create(final ContextWrapper context) {
        if (context == null) {
            throw new NullPointerException("Context is Null!");
        }
        return new FuelScreenModel(context);
    }
}
