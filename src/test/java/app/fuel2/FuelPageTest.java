package app.fuel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.view.StatusBarView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.di.AppComponent;
import stub.controller.StandInController;

/**
 * Jobs 21-27: the fuel page from the start, with the stand-in controller connected through the
 * toolbar's Connect item.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelPageTest {
    MainActivity activity;
    StandInController device;
    AppComponent component;

    /** Starts the app, connects the stand-in (gas configuration first 1, second 10: a time t reads t / 10 * 10). */
    void start(boolean gpsOn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        app.getSharedPreferences("settings_model", 0).edit().putBoolean("show_tutorial", false)
                .putBoolean("show_calibration", false)
                .putFloat("fuel_cost", 2.5f).commit();
        component = ((MainApplication) app).applicationComponent;

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("main screen", runUntil(() -> activity.findViewById(R.id.currentValueTextView) != null));
        shadowOf(activity).clickMenuItem(R.id.action_connect);
        device = standInOnAppSocket();
        device.defineSetting(3, new byte[]{0, 0, 0, 1, 0, 10});
        device.setParameter(25, 10);
        device.start();
        assertTrue("initialised", runUntil(() -> component.deviceControllerProvider.get().initialized
                && text(R.id.dailyValueTextView).startsWith("18.0")));
    }

    @After
    public void stop() {
        if (device != null) device.stop();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Job 21: each row is computed from the stand-in's times and its gas configuration. */
    @Test
    public void job21_rowsShowConsumption() throws Exception {
        start(false);
        // The stand-in's raw times read as 1/200: daily 3600 -> 18, refuel 7200 -> 36, instant 10 -> 0.05.
        assertEquals("18.0 l", text(R.id.dailyValueTextView));
        assertEquals("36.0 l", text(R.id.refuelValueTextView));
        runUntil(() -> text(R.id.currentValueTextView).equals("180.0 l/h"));
        assertEquals("180.0 l/h", text(R.id.currentValueTextView));
        assertTrue(text(R.id.totalValueTextView).endsWith(" l"));
        assertEquals("0 km/h", text(R.id.speedValueTextView));
        assertTrue(text(R.id.averageValueTextView).endsWith("Ø l/h"));
    }

    /** Job 22: a row's toggle switches between volume and cost (fuel_cost 2.5). */
    @Test
    public void job22_toggleShowsCost() throws Exception {
        start(false);
        activity.findViewById(R.id.dailyButton).performClick();
        runUntil(() -> text(R.id.dailyValueTextView).startsWith("45.0"));
        assertTrue(text(R.id.dailyValueTextView), text(R.id.dailyValueTextView).startsWith("45.0 "));
        activity.findViewById(R.id.dailyButton).performClick();
        runUntil(() -> text(R.id.dailyValueTextView).equals("18.0 l"));
        assertEquals("18.0 l", text(R.id.dailyValueTextView));
    }

    /** Job 23: a long press on a row shows its title, the cost title while the cost shows. */
    @Test
    public void job23_longPressShowsTitle() throws Exception {
        start(false);
        activity.findViewById(R.id.refuelValueTextView).performLongClick();
        assertEquals(activity.getString(R.string.refuel_consumption), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.refuelButton).performClick();
        activity.findViewById(R.id.refuelValueTextView).performLongClick();
        assertEquals(activity.getString(R.string.refuel_consumption_cost), ShadowToast.getTextOfLatestToast());
    }

    /** Job 24: erase asks, then function 1 [1] zeroes the stand-in's daily counter. */
    @Test
    public void job24_eraseZeroesDailyCounter() throws Exception {
        start(false);
        activity.findViewById(R.id.dailyButtonErase).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("confirmation", dialog);
        View ok = find(dialog.getWindow().getDecorView(), activity.getString(R.string.message_button_ok));
        assertNotNull("OK button", ok);
        ok.performClick();
        assertTrue(runUntil(() -> text(R.id.dailyValueTextView).equals("0.0 l")));
        assertEquals(1, device.functionCalls.size());
        assertEquals(1, device.functionCalls.get(0)[5]);
        assertEquals(activity.getString(R.string.erase_trip_counter_success), ShadowToast.getTextOfLatestToast());
    }

    /** Job 25: the status bar lights link and initialised (GPS stays off); Bluetooth off darkens the link. */
    @Test
    public void job25_statusBar() throws Exception {
        start(false);
        StatusBarView bar = activity.findViewById(R.id.statusBar);
        assertTrue(java.util.Arrays.toString(bar.segments), runUntil(() -> bar.segments != null && bar.segments[1] && bar.segments[2]));
        assertEquals(false, bar.segments[0]);
        // An index past the end is skipped, here after one already lit.
        bar.setSegmentState(true, 2, 3);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(runUntil(() -> !bar.segments[1]));
    }

    /** Job 26: coming back to the fuel page with GPS off asks to turn it on; Yes opens the location settings. */
    @Test
    public void job26_gpsPrompt() throws Exception {
        start(false);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The question comes when the fuel page (0) is selected again: the page index is the
        // fuel presenter's pending count, and it asks only at 0.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0);
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("GPS question", dialog);
        assertNotNull(find(dialog.getWindow().getDecorView(), activity.getString(R.string.gps_start)));
        find(dialog.getWindow().getDecorView(), activity.getString(R.string.message_button_yes)).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) actions.add(started.getAction());
        assertTrue(actions.toString(), actions.contains("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /** Job 27: a GPS fix moves the speed row (12.5 m/s = 45 km/h). */
    @Test
    public void job27_gpsSpeed() throws Exception {
        start(true);
        LocationManager locations = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2);
        fix.setLongitude(21.0);
        fix.setSpeed(12.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        assertTrue(text(R.id.speedValueTextView), runUntil(() -> text(R.id.speedValueTextView).equals("45 km/h")));
    }
}
