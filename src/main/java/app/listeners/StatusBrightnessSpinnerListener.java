/*
 * Maps the brightness number chosen in the status brightness spinner back to its key in
 * statusBrightnessValues. It caches the key as a byte at sensorData index 5 and sends it in a
 * payload that starts with 10. The value searched for is an Integer from the adapter, not a string
 * label.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import app.bluetooth2.ByteUtils;
import app.decode.Command;
import app.device.Packet;
import app.device.link.LevelIndicatorController;
import app.device.link.NoOpFrameHandler;
import kotlin.jvm.internal.Intrinsics;

import java.util.TreeMap;

public final class StatusBrightnessSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public StatusBrightnessSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        TreeMap<Integer, Integer> treeMap = presenter.statusBrightnessValues;
        ArrayAdapter<Integer> arrayAdapter = presenter.statusBrightnessAdapter;
        // The selected value is looked up to find its num in statusBrightnessValues. The num, not
        // the shown value, is what gets sent.
        Integer num = (Integer) ByteUtils.findKeyByValue(treeMap, arrayAdapter != null ? arrayAdapter.getItem(position) : null);
        // With no matching num, nothing is cached or sent.
        if (num != null) {
            // Keys outside the byte range wrap when narrowed; for example 256 becomes 0.
            byte value = (byte) num.intValue();
            LevelIndicatorController deviceController = presenter.interpreter;
            byte[] data = deviceController.sensorData;
            data[5] = value;
            // The second payload byte is read back from sensorData index 5 just after the write.
            // AutoBrightnessSpinnerListener disables the status brightness spinner view but writes
            // only index 3, so it leaves this cached byte untouched.
            deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{10, data[5]})).subscribe(new NoOpFrameHandler());
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
