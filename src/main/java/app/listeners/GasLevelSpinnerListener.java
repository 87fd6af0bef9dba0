/*
 * Handles the two-entry choice that sets bit 0 of the device's status bits. Only when that bit
 * really changes does it rewrite the status byte, reload all four gas levels from the button texts
 * in reversed order, refresh the layout and shown levels, and send the level setting. All of this
 * is staged in the controller's frameBuffer before the single sendLevelSetting call at the end.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import app.bluetooth2.ByteUtils;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.wpg.WPGView;
import app.device.link.LevelIndicatorController;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.BitSet;

public final class GasLevelSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;
    public final WPGView view;

    public GasLevelSpinnerListener(WpgController.WpgPresenter presenter, WPGView view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        // Position 1 means the bit is set; position 0 or any other position means it is cleared.
        boolean selected = position == 1;
        WpgController.WpgPresenter presenter = this.presenter;
        // Nothing happens when bit 0 already equals the choice, so re-selecting the current state
        // neither edits the buffer nor sends anything.
        if (presenter.interpreter.parseStatusBits().get(0) != selected) {
            LevelIndicatorController deviceController = presenter.interpreter;
            // Only bit 0 is changed; the other bits keep their parsed values.
            BitSet statusBits = deviceController.parseStatusBits();
            statusBits.set(0, selected);
            // the status field is exactly one byte: truncate or zero-pad the encoded bits
            byte[] statusBytes = Arrays.copyOf(ByteUtils.bitSetToBytes(statusBits), 1);
            // The status byte goes to frameBuffer offset 9 before the buttons are parsed. If a
            // button text is not a number, parsing throws, the new byte stays in the buffer and
            // nothing is sent.
            deviceController.frameBuffer.put(9, statusBytes[0]);
            WPGView wpgView = this.view;
            // the level order is reversed when the direction changes
            float level4 = Float.parseFloat(((Button) wpgView.findCachedView(R.id.gas_level_4_button)).getText().toString().replace("> ", "").replace("< ", "").replace("> ", "").replace("< ", "").replace(',', '.'));
            deviceController.frameBuffer.putShort(0, (short) (level4 * 204.6f));
            float level3 = Float.parseFloat(((Button) wpgView.findCachedView(R.id.gas_level_3_button)).getText().toString().replace("> ", "").replace("< ", "").replace("> ", "").replace("< ", "").replace(',', '.'));
            deviceController.frameBuffer.putShort(2, (short) (level3 * 204.6f));
            float level2 = Float.parseFloat(((Button) wpgView.findCachedView(R.id.gas_level_2_button)).getText().toString().replace("> ", "").replace("< ", "").replace("> ", "").replace("< ", "").replace(',', '.'));
            deviceController.frameBuffer.putShort(4, (short) (level2 * 204.6f));
            float level1 = Float.parseFloat(((Button) wpgView.findCachedView(R.id.gas_level_1_button)).getText().toString().replace("> ", "").replace("< ", "").replace("> ", "").replace("< ", "").replace(',', '.'));
            deviceController.frameBuffer.putShort(6, (short) (level1 * 204.6f));
            presenter.updateLayoutVisibility();
            // Each short is multiplied by 0.0048875855, about 1 / 204.6, so the shown levels are
            // the truncated round trip. A button showing "2,5" is stored as 511 and shown as about
            // 2.4976.
            presenter.showGasLevels(deviceController.frameBuffer.getShort(0) * 0.0048875855f, deviceController.frameBuffer.getShort(2) * 0.0048875855f, deviceController.frameBuffer.getShort(4) * 0.0048875855f, deviceController.frameBuffer.getShort(6) * 0.0048875855f);
            // Sent last, so the frame carries both the new status byte and the reordered levels.
            deviceController.sendLevelSetting();
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
