package settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.AppStart.runUntil;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.view.View;

import com.mirerio.stagfuel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 56: the screen's categories; the two Bluetooth toggles are saved and act at exit and start. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAutoTest {
    final SettingsScreen screen = new SettingsScreen();

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void togglesAreSavedAndSwitchBluetoothOffAtExitAndOnAtStart() throws Exception {
        screen.pair().start().connect().openSettings();
        View root = screen.activity.getWindow().getDecorView();
        assertNotNull(SettingsScreen.findText(root, "Bluetooth"));
        assertNotNull(SettingsScreen.findText(root, screen.app.getString(R.string.fragment_preference_fuel_consumption)));

        screen.row(R.string.fragment_preference_auto_enable_bluetooth).performClick();
        screen.row(R.string.fragment_preference_auto_disable_bluetooth).performClick();
        SharedPreferences prefs = screen.app.getSharedPreferences("settings_model", 0);
        assertTrue(prefs.getBoolean("auto_start_bluetooth", false));
        assertTrue(prefs.getBoolean("auto_stop_bluetooth", false));

        // Exit: the finishing activity switches Bluetooth off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        screen.stop();
        screen.activity.finish();
        screen.activityController.pause().stop().destroy();
        assertFalse(adapter.isEnabled());

        // Start: the main screen switches it on again. (The parameters page's saved chart is
        // cleared: restoring a chart whose key has no colour fails, outside this job.)
        screen.app.getSharedPreferences("parameters_model", 0).edit().clear().commit();
        screen.start();
        assertTrue(runUntil(adapter::isEnabled));
    }
}
