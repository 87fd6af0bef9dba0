package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import app.bluetooth2.ByteUtils;
import app.decode.Command;
import app.device.Packet;
import app.device.link.LevelIndicatorController;
import app.device.link.NoOpFrameHandlerH;
import kotlin.jvm.internal.Intrinsics;

import java.util.TreeMap;

/**
 * Sends the chosen LED check setting and caches it at sensorData index 6.
 */
public final class LedCheckSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public LedCheckSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        TreeMap<Integer, String> choices = presenter.ledCheckLabels;
        ArrayAdapter<String> adapter = presenter.ledCheckAdapter;
        // The selected label is looked up to find its key in ledCheckLabels. The key, not the
        // label, is what gets sent.
        Integer key = (Integer) ByteUtils.findKeyByValue(choices, adapter != null ? adapter.getItem(position) : null);
        // With no matching key, nothing is cached or sent.
        if (key != null) {
            byte value = (byte) key.intValue();
            LevelIndicatorController deviceController = presenter.interpreter;
            byte[] data = deviceController.sensorData;
            // Set before the packet is built because the payload reads it back. Cache index 6
            // travels with leading byte 8.
            data[6] = value;
            deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{8, data[6]})).subscribe(new NoOpFrameHandlerH());
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
