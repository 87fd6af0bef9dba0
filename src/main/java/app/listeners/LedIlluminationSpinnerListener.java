/*
 * Turns the illumination spinner's chosen label into a 0 or 1 byte, stores it in the device
 * controller's sensorData cache and then sends it in a two-byte payload.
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

import java.util.TreeMap;

/**
 * Illumination switch of the LED-400 panel, cached at sensorData index 8.
 */
public final class LedIlluminationSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public LedIlluminationSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        WpgController.WpgPresenter presenter = this.presenter;
        TreeMap<Integer, String> choices = presenter.gasStateLabels;
        ArrayAdapter<String> adapter = presenter.ledIlluminationAdapter;
        // The label is looked up in the same gasStateLabels map the other gas state spinners use,
        // with this listener's own adapter.
        Integer key = (Integer) ByteUtils.findKeyByValue(choices, adapter != null ? adapter.getItem(position) : null);
        // A label with no key in the map leaves both the cache and the device untouched.
        if (key != null) {
            // key 0 ("active") sends 0, any other key 1, as bindSpinners reads it back
            byte value = (byte) (key.intValue() == 0 ? 0 : 1);
            LevelIndicatorController deviceController = presenter.interpreter;
            byte[] data = deviceController.sensorData;
            // Stored before the packet is built, because the payload reads data[8] back; index 8
            // goes out behind leading byte 11.
            data[8] = value;
            deviceController.sendRequest(new Packet(deviceController.connection, Command.POLECENIE_PRZESLIJ_DO_1W, (byte) 2, new byte[]{11, data[8]})).subscribe(new NoOpFrameHandler());
        }
    }

    /**
     * Clearing the selection sends nothing and keeps the cached byte.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
