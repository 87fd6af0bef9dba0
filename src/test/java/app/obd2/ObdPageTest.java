/*
 * Checks the OBD page of the started app against a StandInController that reports OBD as
 * installed. Setup starts the main screen with its two pages and subscribes to ObdController's
 * events. It then links the device with setting 10 set, waits for a third pager page, and turns to
 * it until the presenter reports page 2. Tests drive the page's buttons, touch listener, status
 * row and PID dialog. They poll with runUntil until the device's fields (obdMode, obdConnected,
 * setting 11) or the page's rows and status text show the expected result, and use the events list
 * to wait for or rule out events.
 */
package app.obd2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.settle;
import static start.AppStart.standInOnAppSocket;
import static start.AppStart.startMainScreen;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.controller.main.obd.OBDView;

import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.decode.ConfigKey;
import app.decode.ObdPid;
import app.di.AppComponent;
import app.dialogs.ObdPidsDialog;
import app.events.ObdEvent;
import app.obd.ObdController;
import codec.BitsetIndex;
import stub.controller.StandInController;

/**
 * Jobs 34-38: the OBD page from the start, with the stand-in controller reporting an OBD
 * configuration (setting NASTAWA_KONFIGURACJA_OBD: bit 3 set, mode 2 in the high nibble) and its
 * OBD data decoded by the native decoder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdPageTest {
    /**
     * Set only after the main screen starts; stop skips it when setup failed earlier.
     */
    private StandInController device;
    private MainActivity activity;
    private ObdController obd;
    /**
     * Assigned inside the setup's poll, since the page exists only once the third pager page
     * shows.
     */
    private OBDView page;
    /**
     * Copy-on-write, so polling lambdas can read it while the subject adds to it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void startOnTheObdPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        // The one-time calibration hint was seen before.
        app.getSharedPreferences("settings_model", 0).edit().putBoolean("show_calibration", false).commit();

        activity = startMainScreen();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("two pages before the device is known", 2, pager.getAdapter().getCount());

        AppComponent component = ((MainApplication) app).applicationComponent;
        obd = component.obdControllerProvider.get();
        // Subscribed before openLink so no OBD event of the session is missed.
        obd.statusSubject.subscribe(events::add);
        openLink();
        device = standInOnAppSocket();
        // Put before start so the device's first answer to the settings read already reports OBD.
        device.settings.put(10, new byte[]{0x28, 0}); // OBD installed (bit 3), OBD mode 2
        device.start();

        assertTrue("third page", runUntil(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount() == 3));
        // The user turns to the third page (the pager and page as the activity shows them now).
        assertTrue("OBD page shown", runUntil(() -> {
            ViewPager shown = activity.findViewById(R.id.viewPager);
            // A turn made before the third page exists would not land on the OBD page, so the turn
            // is repeated on each poll until the presenter reports page 2.
            if (shown.getCurrentItem() != 2) shown.setCurrentItem(2);
            page = activity.findViewById(R.id.mSwipeLayout);
            // The first value view must exist too, so the tests' later reads of page.values find
            // the rows built.
            return page != null && page.values[0] != null && page.getPresenter() != null
                    && ((ObdScreenPresenter.ObdPresenterState) page.getPresenter()).currentPage == 2;
        }));
    }

    @After
    public void stop() {
        if (device != null) device.stop();
    }

    /** The value shown in the row whose description is the given one; null when there is none. */
    private String shownValue(String description) {
        // Only the seven slots are scanned. A row counts when it exists, is visible and its
        // description matches exactly, so hidden rows with an old description are skipped.
        for (int i = 0; i < 7; i++) {
            LinearLayout row = page.slotsLayouts[i];
            if (row != null && row.getVisibility() == View.VISIBLE && description.contentEquals(page.descriptions[i].getText())) {
                return page.values[i].getText().toString();
            }
        }
        return null;
    }

    /** The rows on the page, for failure messages. */
    private String rows() {
        // Starts with the presenter's page (or "-") and the app's current text for PID 0x0C. A
        // failure message thus shows whether data arrived even if the row lagged.
        StringBuilder out = new StringBuilder("page " + (page.getPresenter() == null ? "-" : ((ObdScreenPresenter.ObdPresenterState) page.getPresenter()).currentPage) + " obd " + obd.pidValues.get(ObdPid.BY_CODE.get((byte) 0x0C)).stringValue + ":");
        for (int i = 0; i < 7; i++) {
            LinearLayout row = page.slotsLayouts[i];
            if (row != null && row.getVisibility() == View.VISIBLE) out.append(" [").append(page.descriptions[i].getText()).append(" = ").append(page.values[i].getText()).append(']');
        }
        // Ends with the pager's item, the status text and every event seen, for diagnosis.
        return out + " pager " + ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem() + " status " + ((TextView) page.findViewById(R.id.status)).getText() + " events " + events;
    }

    private int shownRows() {
        int rows = 0;
        // Counts visible rows across slotsLayouts, skipping null entries.
        for (LinearLayout row : page.slotsLayouts) if (row != null && row.getVisibility() == View.VISIBLE) rows++;
        return rows;
    }

    /** Job 34 on a screen of density 2: the header shows at 70% of its 16sp, the rows' status at 14sp. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void job34_textSizesOnADenseScreen() {
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(2f, density, 0f);
        // At density 2 the header is 16 * 2 * 0.7 = 22.4 px and a value 14 * 2 = 28 px.
        // getTextSize is in pixels, hence the 0.5 tolerance.
        assertEquals(16 * density * 0.7f, ((TextView) page.findViewById(R.id.headerParam)).getTextSize(), 0.5f);
        assertEquals(14 * density, page.values[0].getTextSize(), 0.5f);
    }

    /** Job 34: the decoded PIDs are shown, and their values follow the device's OBD data. */
    @Test
    public void job34_showsDecodedPidsFollowingTheDevice() throws Exception {
        assertTrue("rpm row " + rows(), runUntil(() -> "2500".equals(shownValue("Engine speed [rpm]"))));
        assertEquals("90", shownValue("Engine coolant temperature [\u00b0C]"));
        // All seven rows show with the device's initial PID set.
        assertEquals(7, shownRows());
        // The entry is replaced under the device's monitor. By the standard OBD formula, (256 *
        // 0x2E + 0xE0) / 4 = 12000 / 4 = 3000 rpm, which the page shows only on a later poll.
        synchronized (device) {
            device.obdData.put(0x0C, new byte[]{0x2E, (byte) 0xE0}); // 3000 rpm
        }
        assertTrue("rpm follows", runUntil(() -> "3000".equals(shownValue("Engine speed [rpm]"))));
    }

    /** Job 35: next / previous and the vertical swipe switch the device's OBD mode on and off. */
    @Test
    public void job35_nextPreviousAndSwipeSwitchTheMode() throws Exception {
        // Waits for data so the mode switches act on a running OBD session.
        assertTrue("polling", runUntil(() -> events.contains(ObdEvent.OBD_DATA_RECEIVED)));
        page.findViewById(R.id.mPrevButton).performClick();
        // The device reports obdMode 2 after previous and 1 after next.
        assertTrue("off", runUntil(() -> device.obdMode == 2));
        page.findViewById(R.id.mNextButton).performClick();
        assertTrue("on", runUntil(() -> device.obdMode == 1));
        // The touch listener is taken from the view's shadow and fed events directly.
        View.OnTouchListener swipe = shadowOf(page).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // Finger moves down: mode off; up: mode on.
        swipe.onTouch(page, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        swipe.onTouch(page, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue("swipe down: off", runUntil(() -> device.obdMode == 2));
        swipe.onTouch(page, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.onTouch(page, MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue("swipe up: on", runUntil(() -> device.obdMode == 1));
        // After the switches, both buttons are still enabled.
        assertTrue(page.findViewById(R.id.mNextButton).isEnabled() && page.findViewById(R.id.mPrevButton).isEnabled());
    }

    /** Job 36: a tap on the status connects OBD, the next one disconnects it. */
    @Test
    public void job36_statusTapConnectsAndDisconnects() throws Exception {
        TextView status = page.findViewById(R.id.status);
        String connected = activity.getString(R.string.obd_connected);
        String none = activity.getString(R.string.obd_no_connection);
        // Before any tap, the status reads as searching for the interface.
        assertTrue("searching " + rows(), runUntil(() -> activity.getString(R.string.obd_interface_searching).contentEquals(status.getText())));
        page.findViewById(R.id.statusLayout).performClick();
        assertTrue("connected", runUntil(() -> connected.contentEquals(status.getText())));
        // The device's own flag is checked as well, so the status text alone cannot pass the test.
        assertTrue(device.obdConnected);
        page.findViewById(R.id.statusLayout).performClick();
        assertTrue("disconnected", runUntil(() -> none.contentEquals(status.getText())));
        assertTrue(!device.obdConnected);
    }

    /** Job 37: the PIDs chosen in the dialog are written to the device's setting and come back as the shown rows. */
    @Test
    public void job37_pidDialogChoiceReachesTheDevice() throws Exception {
        // The settings button is usable only once the PIDs are analyzed, so both are awaited
        // before the click.
        assertTrue("PIDs analyzed", runUntil(() -> events.contains(ObdEvent.OBD_PIDS_ANALYZED)
                && page.findViewById(R.id.mSettingsButton).isEnabled()));
        page.findViewById(R.id.mSettingsButton).performClick();
        // Another dialog on the queue (the one-time calibration hint) is closed first, as a user would.
        assertTrue("dialog " + ShadowDialog.getLatestDialog(), runUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // Dismisses any other showing dialog on each poll until the PID dialog is the latest
            // and showing.
            if (shown != null && shown.isShowing() && !(shown instanceof ObdPidsDialog)) shown.dismiss();
            return shown instanceof ObdPidsDialog && shown.isShowing();
        }));
        ObdPidsDialog dialog = (ObdPidsDialog) ShadowDialog.getLatestDialog();
        // Clearing all first leaves only the two picked PIDs checked.
        dialog.findViewById(R.id.dialog_obd_checknone).performClick();
        CheckBox rpm = dialog.checkBoxes.get(0x0C);
        CheckBox speed = dialog.checkBoxes.get(0x0D);
        // 0x03 is listed but disabled, so it cannot be chosen.
        assertTrue(rpm.isEnabled() && speed.isEnabled() && !dialog.checkBoxes.get(0x03).isEnabled());
        rpm.performClick();
        speed.performClick();
        dialog.findViewById(R.id.dialog_obd_exit).performClick();

        BitSet chosen = new BitSet();
        chosen.set(0x0C);
        chosen.set(0x0D);
        // The expected bytes come from the setting's own codec, so the check does not depend on
        // its byte layout; deserializing then confirms exactly bits 0x0C and 0x0D.
        byte[] expected = ConfigKey.NASTAWA_OBD_PIDS_SET.codec.serialize(new BitsetIndex(0x0C, chosen));
        assertTrue("written", runUntil(() -> java.util.Arrays.equals(expected, device.getSetting(11))));
        BitsetIndex stored = (BitsetIndex) ConfigKey.NASTAWA_OBD_PIDS_SET.codec.deserialize(device.getSetting(11));
        assertEquals(chosen, stored.bits);
        // The page then shows just those two rows with the device's values, 2500 rpm and 50 km/h.
        assertTrue("only the chosen rows", runUntil(() -> shownRows() == 2 && "2500".equals(shownValue("Engine speed [rpm]"))
                && "50".equals(shownValue("Vehicle speed [km/h]"))));
        assertTrue(obd.pidValues.get(ObdPid.BY_CODE.get((byte) 0x0C)).supported);
    }

    /** Job 38: detect (capabilities, OBD config, active PIDs), poll; polling stops on reset and restarts with the active PIDs. */
    @Test
    public void job38_detectsConfiguresAndPolls() throws Exception {
        assertTrue("polling", runUntil(() -> events.contains(ObdEvent.OBD_DATA_RECEIVED)));
        assertTrue(obd.arePidsActive());
        assertTrue(obd.hasObdConfig());
        // Enabled follows the active PIDs: 0x0C is on and 0x03 off, and 0x0C carries its info.
        assertTrue(obd.pidValues.get(ObdPid.BY_CODE.get((byte) 0x0C)).enabled);
        assertTrue(!obd.pidValues.get(ObdPid.BY_CODE.get((byte) 0x03)).enabled);
        assertTrue(obd.pidValues.get(ObdPid.BY_CODE.get((byte) 0x0C)).info != null);

        obd.reset();
        // Checked right after reset, before any waiting, so the poll task must be disposed at
        // once.
        assertTrue(obd.getPollTask().isDisposed());
        events.clear();
        // With events cleared, no data event may arrive during settle(1500), showing that polling
        // stopped.
        settle(1500);
        assertTrue("no data while stopped: " + events, !events.contains(ObdEvent.OBD_DATA_RECEIVED));
        // requestEntries restarts polling with the PIDs still active.
        obd.requestEntries();
        assertTrue("polling again", runUntil(() -> events.contains(ObdEvent.OBD_DATA_RECEIVED)));
        // Both mode flags are set again once polling resumes.
        assertArrayEquals(new boolean[]{true, true}, obd.getModeFlags());
    }
}
