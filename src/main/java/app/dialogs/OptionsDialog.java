/*
 * Dialog of six checkboxes bound to six boolean keys in the fuelPrefs of a FuelScreenModel built
 * from the host activity. onCreate loads each key into its checkbox, defaulting to true. Only
 * after that does it attach a PreferenceToggleListener to each box, with an index from 0 to 5 that
 * selects the same key. Each toggle is written back at once, so the dialog has no confirm step.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.main.MainActivityHost;
import app.prefs.FuelScreenModel;

import com.mirerio.stagfuel.R;

public final class OptionsDialog extends Dialog {

    public final FuelScreenModel settings;

    public OptionsDialog(MainActivityHost activity) {
        super(activity.currentActivity());
        // A new model is created for each dialog instance, from the activity current at
        // construction.
        settings = FuelScreenModel.create(activity.currentActivity());

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView(R.layout.dialog_fuel_fragment_options);
        if (getWindow() != null) {
            getWindow().setLayout(-1, -2);
        }

        View gpsSpeedView = findViewById(R.id.dialog_fuel_fragment_options_gps_speed);
        CheckBox optGpsSpeedCheckBox = (CheckBox) gpsSpeedView;
        View currentConsumptionView = findViewById(R.id.dialog_fuel_fragment_options_current_consumption);
        CheckBox optCurrentConsumptionCheckBox = (CheckBox) currentConsumptionView;
        View averageConsumptionView = findViewById(R.id.dialog_fuel_fragment_options_average_consumption);
        CheckBox optAverageConsumptionCheckBox = (CheckBox) averageConsumptionView;
        View connectionConsumptionView = findViewById(R.id.dialog_fuel_fragment_options_connection_consumption);
        CheckBox optConnectionConsumptionTimeCheckBox = (CheckBox) connectionConsumptionView;
        View refuelConsumptionView = findViewById(R.id.dialog_fuel_fragment_options_refuel_consumption);
        CheckBox optRefuelConsumptionCheckBox = (CheckBox) refuelConsumptionView;
        View dailyConsumptionView = findViewById(R.id.dialog_fuel_fragment_options_daily_consumption);
        CheckBox dailyConsumptionCheckBox = (CheckBox) dailyConsumptionView;

        FuelScreenModel preferences = settings;
        // Keys that are absent default to true, so with no saved values every box starts checked.
        boolean gpsSpeedChecked = preferences.fuelPrefs.getBoolean("gps_speed", true);
        optGpsSpeedCheckBox.setChecked(gpsSpeedChecked);
        optCurrentConsumptionCheckBox.setChecked(
                preferences.fuelPrefs.getBoolean("current_consumption", true));
        optAverageConsumptionCheckBox.setChecked(
                preferences.fuelPrefs.getBoolean("average_consumption", true));
        optConnectionConsumptionTimeCheckBox.setChecked(
                preferences.fuelPrefs.getBoolean("connection_consumption", true));
        optRefuelConsumptionCheckBox.setChecked(
                preferences.fuelPrefs.getBoolean("refuel_consumption", true));
        dailyConsumptionCheckBox
                .setChecked(preferences.fuelPrefs.getBoolean("daily_consumption", true));

        // The listeners are attached after the setChecked calls, so loading the initial states
        // writes nothing back. The indices must match PreferenceToggleListener's switch (0
        // gps_speed through 5 daily_consumption); reordering here means reordering there too.
        optGpsSpeedCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(this, 0));
        optCurrentConsumptionCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(this, 1));
        optAverageConsumptionCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(this, 2));
        optConnectionConsumptionTimeCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(this, 3));
        optRefuelConsumptionCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(this, 4));
        dailyConsumptionCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(this, 5));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calling dismiss once the window detaches leaves the dialog marked as not showing, even
        // when no explicit dismiss happened.
        dismiss();
    }
}
