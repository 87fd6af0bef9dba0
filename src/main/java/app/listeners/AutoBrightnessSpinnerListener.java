/*
 * Reacts to a choice in the auto-brightness spinner by turning the LED and status brightness
 * spinners on or off and sending a two-byte setting to the device. The chosen label is mapped back
 * to its key through the presenter's gasStateLabels. The resulting 0 or 1 is cached at sensorData
 * index 3, and a packet whose payload starts with 7 carries that cached byte.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.bluetooth2.ByteUtils;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.wpg.WPGView;
import app.decode.Command;
import app.device.Packet;
import app.device.link.NoOpFrameHandler;
import app.device.link.LevelIndicatorController;
import kotlin.jvm.internal.Intrinsics;

import java.util.TreeMap;

public final class AutoBrightnessSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;
    public final WPGView view;

    public AutoBrightnessSpinnerListener(WpgController.WpgPresenter presenter, WPGView view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        TreeMap<Integer, String> treeMap = presenter.gasStateLabels;
        ArrayAdapter<String> arrayAdapter = presenter.autoBrightnessAdapter;
        // Uses the same gasStateLabels map as LedIlluminationOnGasSpinnerListener, with its own arrayAdapter. An
        // unmatched label changes nothing.
        Integer num = (Integer) ByteUtils.findKeyByValue(treeMap, arrayAdapter != null ? arrayAdapter.getItem(position) : null);
        if (num != null) {
            // Key 0 disables both brightness spinners and sends 0. Any other num enables them and
            // sends 1.
            boolean isZero = num.intValue() == 0;
            WPGView wpgView = this.view;
            ((Spinner) wpgView.findCachedView(R.id.led_brightness_spinner)).setEnabled(!isZero);
            ((Spinner) wpgView.findCachedView(R.id.status_brightness_spinner)).setEnabled(!isZero);
            byte value = (byte) (isZero ? 0 : 1);
            LevelIndicatorController deviceController = presenter.interpreter;
            byte[] data = deviceController.sensorData;
            // The value is written into the shared sensorData array first and the payload reads it
            // back from there, so the cached state and the sent byte stay equal. Other spinner
            // listeners write other indexes of the same array.
            data[3] = value;
            // The packet goes out over the controller's own connection with command
            // POLECENIE_PRZESLIJ_DO_1W. The reply of sendRequest is subscribed to with a
            // NoOpFrameHandler, and nothing here reads the device's answer.
            deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{7, data[3]})).subscribe(new NoOpFrameHandler());
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
