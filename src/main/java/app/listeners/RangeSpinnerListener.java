package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import app.decode.Command;
import app.device.Packet;
import app.device.link.DeviceController;
import link.LedBrightnessFrameHandler;
import listeners.WPGSettings.GasSettingsScreen;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends the LED brightness as 5 minus the chosen value, cached at sensorData index 1.
 */
public final class RangeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final GasSettingsScreen controller;

    public RangeSpinnerListener(GasSettingsScreen gasSettingsScreen) {
        this.controller = gasSettingsScreen;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        GasSettingsScreen gasSettingsScreen = this.controller;
        ArrayAdapter<Integer> arrayAdapter = gasSettingsScreen.ledBrightnessAdapter;
        // item is null when ledBrightnessAdapter is null.
        Integer item = arrayAdapter != null ? arrayAdapter.getItem(position) : null;
        Intrinsics.checkNotNull(item);
        // the device expects the selected value inverted against 5
        byte value = (byte) (5 - item.intValue());
        DeviceController deviceController = gasSettingsScreen.interpreter;
        byte[] data = deviceController.sensorData;
        // Set first because the payload reads it back. Cache index 1 travels with leading byte 4.
        data[1] = value;
        deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{4, data[1]})).d(new LedBrightnessFrameHandler());
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
