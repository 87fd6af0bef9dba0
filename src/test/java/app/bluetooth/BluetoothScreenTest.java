package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import app.bluetooth3.AndroidBluetoothSocket;
import app.device.DeviceProvider;
import app.di.AppComponent;
import app.di.ApplicationTask;
import app.obd.protocol.DeviceController;
import com.mirerio.stagfuel.application.MainApplication;
import stub.controller.StandInController;

/** Jobs 52-55: the Bluetooth screen of the started app. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {
    static final String SAVED = "00:11:22:33:44:55";
    static final String OTHER = "66:77:88:99:AA:BB";

    /** Job 52: the paired devices are listed, the saved one checked; a tap saves the chosen one. */
    @Test
    public void job52_listsPairedDevicesAndSavesTheChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(SAVED), adapter.getRemoteDevice(OTHER))));
        app.getSharedPreferences("bluetooth_model", 0).edit().putString("address", SAVED).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("main screen", runUntil(() -> activity.findViewById(R.id.viewPager) != null));
        shadowOf(activity).clickMenuItem(R.id.bluetooth);
        assertTrue("bluetooth screen", runUntil(() -> activity.findViewById(R.id.screen_bluetooth_list) != null));
        ListView list = activity.findViewById(R.id.screen_bluetooth_list);
        ListAdapter items = list.getAdapter();
        assertEquals(2, items.getCount());
        int saved = -1;
        int other = -1;
        for (int i = 0; i < items.getCount(); i++) {
            String address = ((TextView) items.getView(i, null, list).findViewById(R.id.device_address_text)).getText().toString();
            if (address.equals(SAVED)) saved = i;
            if (address.equals(OTHER)) other = i;
        }
        assertTrue(saved >= 0 && other >= 0);
        assertEquals(saved, list.getCheckedItemPosition());

        items.getView(other, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OTHER, app.getSharedPreferences("bluetooth_model", 0).getString("address", null));
    }

    /** Job 55: without the Bluetooth connect permission the list stays empty and the code's toast shows. */
    @Test
    public void job55_deniedConnectPermissionLeavesTheListEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(SAVED))));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("main screen", runUntil(() -> activity.findViewById(R.id.viewPager) != null));
        shadowOf(activity).clickMenuItem(R.id.bluetooth);
        assertTrue("bluetooth screen", runUntil(() -> activity.findViewById(R.id.screen_bluetooth_list) != null));
        ListView list = activity.findViewById(R.id.screen_bluetooth_list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.message_user_not_granted_bluetooth_permission), ShadowToast.getTextOfLatestToast());
    }

    /** Job 54: the settings action opens the system Bluetooth settings; the module settings send a new PIN code that the controller saves. */
    @Test
    public void job54_opensSystemSettingsAndSendsPinCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(SAVED))));
        app.getSharedPreferences("bluetooth_model", 0).edit().putString("address", SAVED).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("main screen", runUntil(() -> activity.findViewById(R.id.viewPager) != null));
        AppComponent component = ((MainApplication) app).applicationComponent;
        DeviceProvider provider = component.deviceProviderProvider.get();
        DeviceController controller = component.pageLoaderProvider.get();
        controller.readStatus(new ApplicationTask((MainApplication) app, 0)).subscribe(state -> { }, error -> { });
        assertTrue("socket", runUntil(() -> provider.bluetoothConnection != null
                && ((AndroidBluetoothSocket) provider.bluetoothConnection.port).socket != null));
        ShadowBluetoothSocket socket = shadowOf(((AndroidBluetoothSocket) provider.bluetoothConnection.port).socket);
        StandInController device = new StandInController(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        device.start();
        try {
            // The module is configured over a link whose controller has been read.
            assertTrue("connected", runUntil(() -> controller.initialized2 && controller.initialized));
            shadowOf(activity).clickMenuItem(R.id.bluetooth);
            assertTrue("bluetooth screen", runUntil(() -> activity.findViewById(R.id.screen_bluetooth_list) != null));
            shadowOf(activity).clickMenuItem(R.id.settings);
            assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

            shadowOf(activity).clickMenuItem(R.id.configuration);
            assertTrue("module settings", runUntil(() -> activity.findViewById(R.id.codeEditText) != null));
            EditText code = activity.findViewById(R.id.codeEditText);
            code.setText("4321");
            activity.findViewById(R.id.saveCodeButton).performClick();
            assertTrue("saved", runUntil(() -> "4321".equals(device.bluetoothPin) && code.getText().length() == 0
                    && app.getString(R.string.new_code_saved).equals(ShadowToast.getTextOfLatestToast())));

        } finally {
            device.stop();
        }
    }

    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
