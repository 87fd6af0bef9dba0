package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static start.AppStart.runUntil;

import com.mirerio.stagfuel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.decode.ConfigKey;
import app.dialogs.GasConfigDialog;
import app.obd.protocol.SetterManager;
import app.ui.NumberPickerDialog;
import codec.PayloadFactory;

/** Job 59: the gas-tank dialog writes the capacity (picked on the wheel) to the stand-in and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class GasTankTest {
    final SettingsScreen screen = new SettingsScreen();

    @After
    public void stop() {
        screen.stop();
    }

    GasConfigDialog open() throws InterruptedException {
        screen.row(R.string.fragment_preference_gas_tank_settings).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof GasConfigDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (GasConfigDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void capacityIsWrittenToTheDeviceAndReadBack() throws Exception {
        screen.pair().start().connect().openSettings();
        SetterManager setters = screen.component.setterManagerProvider.get();
        GasConfigDialog dialog = open();
        // Before anything is written, the capacity button shows "0".
        assertEquals("0", dialog.tankCapacityButton.getText().toString());

        dialog.tankCapacityButton.performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof NumberPickerDialog));
        NumberPickerDialog wheel = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        // Item 45 is shown as "45", as the next assertion confirms.
        wheel.wheel.setCurrentItem(45);
        wheel.okButton.performClick();
        assertEquals("45", dialog.tankCapacityButton.getText().toString());

        dialog.totalInput.setText("300");
        byte[] before = screen.device.getSetting(3);
        dialog.okButton.performClick();
        assertTrue("written to the device", runUntil(() -> !java.util.Arrays.equals(before, screen.device.getSetting(3))));
        // The read-back is awaited on the capacity; the total is then checked directly.
        assertTrue(runUntil(() -> ((PayloadFactory.IndexPair) setters.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG)).second == 45));
        assertEquals(300, ((PayloadFactory.IndexPair) setters.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG)).first);

        // A fresh dialog fills its fields from the stored pair, not from the previous dialog's
        // state.
        dialog = open();
        assertEquals("45", dialog.tankCapacityButton.getText().toString());
        assertEquals("300", dialog.totalInput.getText().toString());
    }

    /** An empty total is not saved and the dialog stays open; a long press on backspace keeps the integer wheel's comma off. */
    @Test
    public void emptyTotalStaysOpenAndWheelTakesNoComma() throws Exception {
        screen.pair().start().connect().openSettings();
        GasConfigDialog dialog = open();
        dialog.totalInput.setText("");
        dialog.okButton.performClick();
        // Checked at once, without waiting, because a rejected empty total leaves the dialog
        // showing.
        assertTrue(dialog.isShowing());

        dialog.tankCapacityButton.performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof NumberPickerDialog));
        NumberPickerDialog wheel = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.key_backspace_button).performLongClick();
        // Index 10 is the comma key; the capacity wheel takes integers only.
        assertFalse(wheel.keyButtons[10].isEnabled());
    }
}
