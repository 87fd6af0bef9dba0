/*
 * Drives the WPG screen end to end on Robolectric. openScreen starts MainActivity and links the
 * StandInController, loading it with panel slots and settings 12 (indicator) and 13 (LED panel
 * type). It waits until SetterManager and the device controller report initialized, then
 * long-presses the dashboard LED and takes the WpgPresenter from the router's backstack. Each test
 * acts on the screen's widgets through pickOnWheel and select, then polls with settingIs or
 * runUntil until the device's settings or panel slots hold the expected bytes. stop ends the
 * device after every test that set it.
 */
package app.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;
import static start.AppStart.step;

import android.app.Application;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.view.DashboardView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.decode.ConfigKey;
import app.di.AppComponent;
import app.obd.protocol.SetterManager;
import app.ui.NumberPickerDialog;
import codec.PayloadFactory;
import dashboard.LedBaseView;
import stub.controller.StandInController;

/**
 * Jobs 39-47: the WPG screen from the started app with the stand-in connected, opened by a long
 * press on the dashboard LED.
 */
@RunWith(RobolectricTestRunner.class)
public class WpgScreenTest {
    /** Indicator setting (id 12): levels 1.00, 2.00, 3.00, 4.00 V (x 204.6), type 1, status 0x00; byte 7 bit 1 offers the blockade. */
    static final byte[] INDICATOR = {0, (byte) 204, 1, (byte) 153, 2, 101, 3, 50, 1, 0};

    /**
     * Set by openScreen from standInOnAppSocket; it stays null in the decimal wheel test, which
     * never opens the screen.
     */
    StandInController device;
    MainActivity activity;
    AppComponent component;
    /**
     * The app's setting store, used to check the decoded value the app holds after a write, next
     * to the raw bytes on the device.
     */
    SetterManager setters;
    /**
     * Taken from the WPG controller once the screen shows; tests read its interpreter's dirty
     * flags and its colour.
     */
    WpgController.WpgPresenter presenter;

    /** Starts the app, connects the stand-in (its LED panel type setting as given) and opens the WPG screen by a long press on the LED. */
    void openScreen(byte ledType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        component = ((MainApplication) app).applicationComponent;
        setters = component.setterManagerProvider.get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("main screen", runUntil(() -> activity.findViewById(R.id.dashboardView) != null));
        // openLink comes before standInOnAppSocket, which returns the device on the socket the
        // link opened.
        openLink();
        device = standInOnAppSocket();
        // The panel's own values in the app's ranges: orientation 2, brightness 2, volume 10,
        // auto brightness on, status brightness 4, check 0, touch pad 3, illumination 1, on gas 0.
        byte[] slots = {2, 2, 10, 1, 0, 4, 0, 3, 1, 0, 10, 20, 30, 0, 0, 0};
        // Copies the 16 given values into the start of panelSlots; slots 10 to 12 (10, 20, 30) are
        // the colour's red, green and blue, as the colour test's checks on those slots show.
        System.arraycopy(slots, 0, device.panelSlots, 0, slots.length);
        device.panelSlotFlags = 0x07ef;
        // Cloned so the shared INDICATOR constant stays as declared for the tests that build their
        // expected bytes from it.
        byte[] indicator = INDICATOR.clone();
        // Bit 1 of byte 7 offers the blockade, so the blockade checkbox can show; job39_40_45
        // expects the same bit in its bytes.
        indicator[7] |= 0x02;
        device.defineSetting(12, indicator);
        // Setting 13 holds the LED panel type in one byte: 2 leads to the LED-400 options, 0 to
        // the type row, as job41 shows.
        device.defineSetting(13, new byte[]{ledType});
        // The device starts only after its settings and slots are in place, so the app's first
        // read sees these values.
        device.start();
        assertTrue("settings read", runUntil(() -> setters.initialized && component.deviceControllerProvider.get().deviceInitialized));

        DashboardView dashboard = activity.findViewById(R.id.dashboardView);
        assertTrue("LED long press", runUntil(() -> dashboard.getLEDView().longClickListener != null));
        LedBaseView led = dashboard.getLEDView();
        led.longClickListener.onLongClick(led);
        assertTrue("WPG screen", runUntil(() -> activity.findViewById(R.id.exit_button) != null));
        // The WPG controller is the newest backstack entry, at index size - 1, right after the
        // long press.
        presenter = ((WpgController) activity.router.getBackstack().get(activity.router.getBackstackSize() - 1).controller()).getPresenter();
        // Only a type 2 panel has LED-400 panel values to wait for; the wait ends once the
        // interpreter marks flag 10 dirty.
        if (ledType == 2) assertTrue("panel read", runUntil(() -> presenter.interpreter.dirtyFlags.get(10)));
        // A further step(300) gives the screen time to fill its widgets from the read values
        // before the tests assert on them.
        step(300);
    }

    @After
    public void stop() {
        // The decimal wheel test never opens the screen, so device can be null here.
        if (device != null) device.stop();
    }

    <T extends android.view.View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Opens the wheel dialog behind a button, turns the wheel to the entry whose text equals
     * value, and confirms. The text must match the dialog's formatting exactly (for example
     * "0.50"), since indexOf compares strings.
     */
    void pickOnWheel(int buttonId, String value) {
        ((Button) view(buttonId)).performClick();
        NumberPickerDialog dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
        dialog.wheel.setCurrentItem(Arrays.asList(dialog.values).indexOf(value));
        dialog.okButton.performClick();
    }

    /**
     * Selects each spinner entry equal to item by equals, so the item's type must match the
     * adapter's: an Integer for numeric spinners such as volume, a String for text ones. With no
     * match the selection is unchanged; step(100) then lets the selection's listener run.
     */
    void select(int spinnerId, Object item) throws InterruptedException {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i, true);
        }
        step(100);
    }

    /**
     * Polls until the device's raw bytes for setting id equal value by content; false means they
     * never matched within runUntil.
     */
    boolean settingIs(int id, byte[] value) throws InterruptedException {
        return runUntil(() -> Arrays.equals(device.getSetting(id), value));
    }

    /** The WPG levels' decimal wheel, given a range below zero: with the minus on, a typed digit picks the negative entry. */
    @Test
    public void decimalWheelFollowsTheTypedSign() throws Exception {
        // Only pairing and an activity are needed; the dialog is built directly with a range from
        // -5 to 5 that includes negatives.
        pairStandIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NumberPickerDialog wheel = new NumberPickerDialog(activity, "", -5f, 5f, 0f, 1f, 1, false);
        wheel.findViewById(R.id.key_minus_button).performClick();
        // With minus pressed first, typing 1 selects the "-1.0" entry rather than "1.0".
        wheel.keyButtons[1].performClick();
        assertEquals("-1.0", wheel.values[wheel.wheel.getCurrentItem()]);
    }

    /** Jobs 46, 47: the screen unlocks fast switching and shows the stand-in's indicator; the IPG status follows the PID; exit ends the session. */
    @Test
    public void job46_47_sessionReadsStatusAndExit() throws Exception {
        openScreen((byte) 2);
        // 255 while the screen is open and 0 after exit, checked at the end: fast switching
        // unlocked, then locked again.
        assertEquals(255, device.fastSwitchSeconds);
        // The decimal comma becomes a point so the check holds for either separator; raw 204 /
        // 204.6 = 0.997 shows as "> 1.00".
        assertEquals("> 1.00", ((Button) view(R.id.gas_level_1_button)).getText().toString().replace(',', '.'));
        assertEquals("> 4.00", ((Button) view(R.id.gas_level_4_button)).getText().toString().replace(',', '.'));
        // The blue wheel shows panel slot 12, set to 30 in openScreen.
        assertEquals("30", ((Button) view(R.id.b_component_wheel)).getText().toString());
        // Volume slot value 10 is shown as spinner item 2.
        assertEquals(2, ((Spinner) view(R.id.volume_level_spinner)).getSelectedItem());

        // Parameter 20 is the IPG status the screen follows: 4 shows stage 1, and 6 shows waiting
        // for refuel.
        device.setParameter(20, 4);
        String stage1 = activity.getString(R.string.ipg_status_stage_1);
        assertTrue(runUntil(() -> stage1.equals(((TextView) view(R.id.intel_ipg_status_text)).getText().toString())));
        device.setParameter(20, 6);
        String refuel = activity.getString(R.string.ipg_status_waiting_for_refuel);
        assertTrue(runUntil(() -> refuel.equals(((TextView) view(R.id.intel_ipg_status_text)).getText().toString())));

        ((Button) view(R.id.exit_button)).performClick();
        assertTrue("screen closed", runUntil(() -> activity.findViewById(R.id.exit_button) == null));
        assertTrue("fast switching locked", runUntil(() -> device.fastSwitchSeconds == 0));
    }

    /** Jobs 39, 40, 45: thresholds through the wheel, the characteristic and the blockade are written to the indicator setting. */
    @Test
    public void job39_40_45_thresholdsCharacteristicBlockade() throws Exception {
        openScreen((byte) 2);
        String[] values = {"0.50", "1.50", "2.50", "4.50"};
        int[] buttons = {R.id.gas_level_1_button, R.id.gas_level_2_button, R.id.gas_level_3_button, R.id.gas_level_4_button};
        byte[] expected = INDICATOR.clone();
        expected[7] |= 0x02;
        // Each level is written on its own. After each pick, the expected bytes hold the earlier
        // levels' new values and the later levels' old ones.
        for (int i = 0; i < 4; i++) {
            pickOnWheel(buttons[i], values[i]);
            // Same scaling as INDICATOR, high byte first: 0.50 * 204.6 = 102.3, cut to 102, gives
            // bytes 0 and 102. 4.50 * 204.6 = 920.7 gives 920 = 0x398, bytes 3 and 152.
            short raw = (short) (Float.parseFloat(values[i]) * 204.6f);
            expected[2 * i] = (byte) (raw >> 8);
            expected[2 * i + 1] = (byte) raw;
            assertTrue("level " + (i + 1) + ": " + Arrays.toString(device.getSetting(12)), settingIs(12, expected));
        }
        assertEquals("> 2.50", ((Button) view(R.id.gas_level_3_button)).getText().toString().replace(',', '.'));

        Spinner characteristic = view(R.id.wpg_characteristics_spinner);
        // Characteristic 1 sets byte 9 to 1 and stores the levels in reverse, so level 1 holds
        // 4.50 and level 4 holds 0.50. The level buttons then begin with "<" instead of ">".
        characteristic.setSelection(1, true);
        expected[9] = 0x01;
        for (int i = 0; i < 4; i++) {
            short raw = (short) (Float.parseFloat(values[3 - i]) * 204.6f);
            expected[2 * i] = (byte) (raw >> 8);
            expected[2 * i + 1] = (byte) raw;
        }
        assertTrue("characteristic: " + Arrays.toString(device.getSetting(12)), settingIs(12, expected));
        assertTrue(((Button) view(R.id.gas_level_1_button)).getText().toString().startsWith("<"));

        CheckBox blockade = view(R.id.wpg_autocalib_blockade_checkbox);
        assertTrue(blockade.isShown());
        blockade.performClick();
        // The blockade adds bit 1 to byte 9, giving 0x03 on top of the characteristic's 0x01.
        expected[9] = 0x03;
        assertTrue("blockade: " + Arrays.toString(device.getSetting(12)), settingIs(12, expected));
        // Besides the device's bytes, the app's own decoded value of the indicator setting must
        // match too.
        assertArrayEquals(expected, toBytes(setters.getValue(ConfigKey.NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU)));
    }

    static byte[] toBytes(Object value) {
        // duplicate gives an independent position and limit, so clear leaves the app's buffer
        // alone. clear then spans the whole capacity, so the copy holds every byte whatever
        // position the buffer was at.
        java.nio.ByteBuffer buffer = ((java.nio.ByteBuffer) value).duplicate();
        buffer.clear();
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    /** Job 41: on a panel of another type the type row is offered; choosing LED-400 writes it and the LED-400 options appear. */
    @Test
    public void job41_panelType() throws Exception {
        // Panel type 0 skips openScreen's wait for panel values, which only a type 2 panel has.
        openScreen((byte) 0);
        assertTrue(view(R.id.led_type_layout).isShown());
        assertTrue(!view(R.id.led_400_layout).isShown());
        select(R.id.led_type_spinner, activity.getString(R.string.led_type_400));
        assertTrue("panel type", settingIs(13, new byte[]{2}));
        // The app's value becomes byte 2 only once it has reread the setting, hence the poll.
        assertTrue("read back", runUntil(() -> Byte.valueOf((byte) 2).equals(setters.getValue(ConfigKey.NASTAWA_TYP_CENTRALKI_LED))));
        // the screen opened again shows the LED-400 options
        ((Button) view(R.id.exit_button)).performClick();
        assertTrue("screen closed", runUntil(() -> activity.findViewById(R.id.exit_button) == null));
        DashboardView dashboard = activity.findViewById(R.id.dashboardView);
        // The listener was set during the first opening, so no wait is needed before the second
        // long press.
        dashboard.getLEDView().longClickListener.onLongClick(dashboard.getLEDView());
        assertTrue("WPG screen again", runUntil(() -> activity.findViewById(R.id.exit_button) != null));
        // Polled rather than checked once, since the options may show only after the reopened
        // screen has read the panel type.
        assertTrue("LED-400 options", runUntil(() -> view(R.id.led_400_layout).isShown()));
        assertTrue(!view(R.id.led_type_layout).isShown());
    }

    /** Jobs 42-44: panel options, colour and intelligent level reach the stand-in and read back. */
    @Test
    public void job42_43_44_panelOptionsColourIntelligentLevel() throws Exception {
        openScreen((byte) 2);
        // Each selection is checked on the panel slot it reaches; the app maps items to slot
        // values, for example volume item 4 to 15 and brightness item 1 to 4.
        select(R.id.volume_level_spinner, 4);
        assertTrue("volume", runUntil(() -> device.panelSlots[2] == 15));
        select(R.id.led_orientation_spinner, activity.getString(R.string.gas_gas_level_upper_left_corner_text));
        assertTrue("orientation", runUntil(() -> device.panelSlots[0] == 4));
        select(R.id.led_check_spinner, "Buzzer");
        assertTrue("check", runUntil(() -> device.panelSlots[6] == 1));
        select(R.id.touch_pad_spinner, 5);
        assertTrue("touch pad", runUntil(() -> device.panelSlots[7] == 0));
        select(R.id.led_illumination_on_gas_spinner, activity.getString(R.string.gas_gas_level_inactive));
        assertTrue("illumination on gas", runUntil(() -> device.panelSlots[9] == 1));
        select(R.id.led_illumination_spinner, activity.getString(R.string.gas_gas_level_active));
        assertTrue("illumination", runUntil(() -> device.panelSlots[8] == 0));
        select(R.id.auto_brightness_spinner, activity.getString(R.string.gas_gas_level_active));
        assertTrue("auto brightness", runUntil(() -> device.panelSlots[3] == 0));
        select(R.id.led_brightness_spinner, 1);
        assertTrue("brightness", runUntil(() -> device.panelSlots[1] == 4));
        select(R.id.status_brightness_spinner, 1);
        assertTrue("status brightness", runUntil(() -> device.panelSlots[5] == 8));

        // Changing red keeps green 20 and blue 30 from openScreen's slots, so the presenter's
        // colour becomes rgb(200, 20, 30).
        pickOnWheel(R.id.r_component_wheel, "200");
        assertTrue("red", runUntil(() -> (device.panelSlots[10] & 0xFF) == 200 && device.panelSlots[11] == 20 && device.panelSlots[12] == 30));
        assertEquals(Color.rgb(200, 20, 30), presenter.getColorArgb());


        select(R.id.intel_wpg_spinner, activity.getString(R.string.gas_gas_level_active));
        // The check accepts bit 0 set in either byte 0 or byte 3 of setting 14.
        assertTrue("intelligent level", runUntil(() -> (device.getSetting(14)[0] & 1) == 1 || (device.getSetting(14)[3] & 1) == 1));
        // The app's decoded value of the setting is a BitsetBytes whose bit 0 is set.
        assertTrue(((PayloadFactory.BitsetBytes) setters.getValue(ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU)).bits.get(0));

    }
}
