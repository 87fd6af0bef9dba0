/*
 * Receives the boolean answer to a calibration confirmation and acts according to the kind given
 * at construction. Kind 0 sends an erase command through the device controller. Any other kind
 * overwrites the first element of the gas consumption setting with a value derived from the
 * parameter session.
 */
package app.dialogs;

import app.frame.CommandFrame;
import app.decode.ConfigKey;
import app.decode.PackedValueDecoder;
import app.decode.PidKey;
import app.obd.protocol.DeviceController;
import app.obd.protocol.SetterManager;

import codec.PayloadFactory;

import io.reactivex.functions.Consumer;

public final class CalibrationResultConsumer implements Consumer {

    public final int kind;
    public final CalibrationDialog dialog;

    public CalibrationResultConsumer(CalibrationDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                // A false answer does nothing. The unboxing cast throws if the emitted object is
                // null or not a Boolean.
                if (!((Boolean) o)) {
                    return;
                }

                DeviceController deviceController = dialog.gasState;
                // Executes function frame 1 with a one-byte payload of 1. Emitted values and
                // errors go to PackedValueDecoder handlers 10 and 11, and completion is ignored.
                deviceController
                        .executeFunction(new CommandFrame(1), new byte[]{1})
                        .subscribe(new PackedValueDecoder(10), new PackedValueDecoder(11), () -> {});
                return;
            default:
                Boolean confirmed = (Boolean) o;
                if (confirmed) {
                    SetterManager settings = dialog.settings;
                    ConfigKey key = ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG;
                    PayloadFactory.IndexPair value = (PayloadFactory.IndexPair) settings.getValue(key);
                    // Divides the daily-time parameter by ten and truncates toward zero, so 1237
                    // becomes 123.7 and then 123. Only the first element changes; the second keeps
                    // its stored value.
                    value.first = Float.valueOf(dialog.dataRepo.paramValue(PidKey.PID_GC_DAILY_TIME).floatValue() / 10.0f).intValue();
                    settings.setValue(key, value);
                }
        }
    }
}
