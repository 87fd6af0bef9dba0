/*
 * Keeps one bit of the level indicator's status byte in step with a checkbox: on a change it
 * rereads the status bits from the WPG presenter's LevelIndicatorController, flips the bit, writes
 * the byte back at frame position 9 and sends the level setting.
 */
package app.checks;

import android.widget.CompoundButton;

import java.util.Arrays;
import java.util.BitSet;

import app.bluetooth2.ByteUtils;
import app.device.link.LevelIndicatorController;
import app.listeners.WpgController;

/**
 * Writes a checkbox into one bit of the indicator's status byte (frame byte 9) and sends the level
 * setting.
 */
public final class BlockadeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int bit;
    public final WpgController.WpgPresenter presenter;

    public BlockadeCheckListener(int bit, WpgController.WpgPresenter presenter) {
        this.bit = bit;
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LevelIndicatorController deviceController = presenter.interpreter;
        BitSet statusBits = deviceController.parseStatusBits();
        // Returns when the bit already matches, so a box set to the device's own state sends
        // nothing.
        if (statusBits.get(bit) == isChecked) {
            return;
        }
        statusBits.set(bit, isChecked);
        // copyOf gives exactly one byte, padding with zero or dropping bytes past the first.
        byte[] statusBytes = Arrays.copyOf(ByteUtils.bitSetToBytes(statusBits), 1);
        deviceController.frameBuffer.put(9, statusBytes[0]);
        deviceController.sendLevelSetting();
    }
}
