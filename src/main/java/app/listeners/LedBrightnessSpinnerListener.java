/*
 * Turns a chosen LED brightness into an inverted byte, caches it at sensorData index 1 and sends
 * it to the device in a payload that starts with 4. The value comes straight from the adapter item
 * at the selected position, with no label lookup.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import app.decode.Command;
import app.device.Packet;
import app.device.link.LevelIndicatorController;
import app.device.link.NoOpFrameHandler;
import kotlin.jvm.internal.Intrinsics;

public final class LedBrightnessSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public LedBrightnessSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        ArrayAdapter<Integer> arrayAdapter = presenter.ledBrightnessAdapter;
        Integer item = arrayAdapter != null ? arrayAdapter.getItem(position) : null;
        // A null adapter or null item throws here, before anything is cached or sent.
        Intrinsics.checkNotNull(item);
        // the device expects the selected value inverted against 5
        byte value = (byte) (5 - item.intValue());
        // Example: item 2 gives 3, item 5 gives 0 and item 0 gives 5; an item of 6 would give -1,
        // stored as the byte 0xFF.
        LevelIndicatorController deviceController = presenter.interpreter;
        byte[] data = deviceController.sensorData;
        data[1] = value;
        deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{4, data[1]})).subscribe(new NoOpFrameHandler());
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
