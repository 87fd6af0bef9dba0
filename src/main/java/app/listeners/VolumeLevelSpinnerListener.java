/*
 * Maps the number chosen in the volume level spinner back to its key in volumeLevelValues. It
 * caches the key as a byte at sensorData index 2 and sends it in a payload that starts with 2.
 * With no adapter, null is the value looked up.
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

public final class VolumeLevelSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public VolumeLevelSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        TreeMap<Integer, Integer> treeMap = presenter.volumeLevelValues;
        ArrayAdapter<Integer> arrayAdapter = presenter.volumeLevelAdapter;
        // The selected value is looked up to find its num in volumeLevelValues. The num, not the
        // shown value, is what gets sent.
        Integer num = (Integer) ByteUtils.findKeyByValue(treeMap, arrayAdapter != null ? arrayAdapter.getItem(position) : null);
        // With no matching num, nothing is cached or sent.
        if (num != null) {
            // The key, not the shown volume, is narrowed to a byte, so keys above 127 wrap; for
            // example 129 is sent as -127.
            byte value = (byte) num.intValue();
            LevelIndicatorController deviceController = presenter.interpreter;
            byte[] data = deviceController.sensorData;
            data[2] = value;
            // The payload is the fixed 2 followed by sensorData[2], which here always equals the
            // value just written; the reply is subscribed to with a NoOpFrameHandler.
            deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{2, data[2]})).subscribe(new NoOpFrameHandler());
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
