/*
 * Click handler shared by the three buttons of GasConfigDialog, with the action code picking the
 * behaviour. Code 0 opens a wheel picker for tank capacity, 1 cancels the dialog, and any other
 * value saves. Saving parses both displayed texts as integers and stores them as one pair under
 * the gas consumption config key.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import app.decode.ConfigKey;
import app.decode.PackedValueDecoder;
import app.ui.WheelDialogs;

import codec.PayloadFactory;

import com.mirerio.stagfuel.R;

public final class GasConfigClickListener implements android.view.View.OnClickListener {

    public final GasConfigDialog dialog;
    public final int action;

    public GasConfigClickListener(GasConfigDialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;

    }

    @Override
    public final void onClick(View view) {
        Context context;
        switch (action) {
            case 0:
                context = dialog.host.currentActivity();

                // The picker is given tankCapacityButton, whose text the save branch parses later.
                // Nothing opens while no activity is current.
                if(context != null) WheelDialogs.show(context, context.getString(R.string.gas_config_tank_capacity), 0.0f, 100.0f, 1.0f, 0, dialog.tankCapacityButton, 1, new PackedValueDecoder(12));
                return;

            case 1: {
                dialog.cancel();
                return;
            }
            default: {
                int total, tankCapacity;
                try {
                    total = Integer.parseInt(dialog.totalInput.getText().toString());
                    tankCapacity = Integer.parseInt(dialog.tankCapacityButton.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The pair holds the total first and the tank capacity second, the same order in
                // which GasConfigDialog fills the fields from first and second.
                PayloadFactory.IndexPair gasConfig = new PayloadFactory.IndexPair(total, tankCapacity);
                dialog.gasSettings.setValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG, gasConfig);
                dialog.cancel();
            }
        }
    }
}
