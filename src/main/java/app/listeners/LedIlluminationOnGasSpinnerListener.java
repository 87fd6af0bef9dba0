/*
 * Maps the label chosen in the LED illumination spinner back to its key in gasStateLabels, the
 * same map AutoBrightnessSpinnerListener reads, and sends whether that key is non-zero. The
 * resulting 0 or 1 is cached at sensorData index 9 and sent in a payload that starts with 12.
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

public final class LedIlluminationOnGasSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public LedIlluminationOnGasSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        TreeMap<Integer, String> treeMap = presenter.gasStateLabels;
        ArrayAdapter<String> arrayAdapter = presenter.ledIlluminationOnGasAdapter;
        // A missing adapter passes null to findKeyByValue as the value to search for.
        Integer num = (Integer) ByteUtils.findKeyByValue(treeMap, arrayAdapter != null ? arrayAdapter.getItem(position) : null);
        // A label with no num in gasStateLabels sends nothing and leaves sensorData untouched.
        if (num != null) {
            // Key 0 gives 1 ^ 1 = 0, and any other num gives 0 ^ 1 = 1.
            byte value = (byte) ((num.intValue() == 0 ? 1 : 0) ^ 1);
            // Only 0 or 1 is cached, so any non-zero key, whether 1 or 5, becomes the same byte 1.
            LevelIndicatorController deviceController = presenter.interpreter;
            byte[] data = deviceController.sensorData;
            data[9] = value;
            // The second payload byte is read back from sensorData index 9 right after it is
            // written, which keeps the cache and the sent value equal.
            deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{12, data[9]})).subscribe(new NoOpFrameHandler());
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
