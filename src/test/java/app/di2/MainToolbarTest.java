package app.di2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import app.bluetooth.BluetoothController;
import app.bluetooth3.AndroidBluetoothSocket;
import app.device.ConnectionState;
import app.device.DeviceProvider;
import app.di.AppComponent;
import app.dialogs.InfoDialog;
import app.obd.protocol.DeviceController;
import app.toolbar.ToolbarController;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import settings.preferences.SettingsController;
import stub.controller.StandInController;

/**
 * Jobs 5-20: the main screen's toolbar, driven from the started MainActivity with the stand-in
 * controller as the paired Bluetooth device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainToolbarTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    MainActivity activity;
    AppComponent component;
    ToolbarController toolbar;
    DeviceProvider provider;
    DeviceController controller;
    StandInController device;
    final List<ConnectionState> states = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));
        app.getSharedPreferences("bluetooth_model", 0).edit().putString("address", ADDRESS).commit();
        app.getSharedPreferences("settings_model", 0).edit().putBoolean("show_tutorial", false).commit();
        component = ((MainApplication) app).applicationComponent;
        toolbar = component.toolbarControllerProvider.get();
        provider = component.deviceProviderProvider.get();
        controller = component.pageLoaderProvider.get();
        provider.observeState().subscribe(states::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("main screen", runUntil(() -> activity.findViewById(R.id.viewPager) != null));
    }

    @After
    public void stop() {
        if (device != null) device.stop();
    }

    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    MenuItem connectItem() {
        return toolbar.menu.findItem(R.id.action_connect);
    }

    void click(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Connect and lets the stand-in take the socket once the app opened it. */
    void connect() throws Exception {
        connect(d -> { });
    }

    void connect(java.util.function.Consumer<StandInController> setup) throws Exception {
        click(R.id.action_connect);
        assertTrue("socket opened; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), runUntil(() -> provider.bluetoothConnection.port instanceof AndroidBluetoothSocket
                && ((AndroidBluetoothSocket) provider.bluetoothConnection.port).socket != null));
        ShadowBluetoothSocket socket = shadowOf(((AndroidBluetoothSocket) provider.bluetoothConnection.port).socket);
        device = new StandInController(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        setup.accept(device);
        device.start();
    }

    /** Jobs 5, 6, 7: Connect, Connecting…, the device is read, Disconnect ends the link. */
    @Test
    public void job5to7_connectReadsDeviceAndDisconnectEndsLink() throws Exception {
        assertEquals("Connect", connectItem().getTitle().toString());
        connect();
        assertTrue("device read", runUntil(() -> controller.firmware != null && controller.initialized2
                && "Disconnect".equals(connectItem().getTitle().toString()) && connectItem().isEnabled()));
        assertTrue(states.contains(ConnectionState.STATE_CONNECTING));
        assertEquals(device.serialNumber, controller.firmware.getSerialNumber());

        click(R.id.action_connect);
        assertTrue("link ended", runUntil(() -> "Connect".equals(connectItem().getTitle().toString())
                && provider.bluetoothConnection.stateSubject.getValue() == ConnectionState.STATE_DISCONNECTED));
        assertTrue(states.contains(ConnectionState.STATE_DISCONNECTING));
        assertFalse(provider.bluetoothConnection.port.isOpen());
    }

    /** Job 10: a lost link ends in DISCONNECTED and the session retries the connection. */
    @Test
    public void job10_lostLinkIsRetried() throws Exception {
        connect();
        assertTrue("device read", runUntil(() -> controller.initialized2));
        states.clear();
        device.stop();
        assertTrue("retried: " + states, runUntil(() -> states.contains(ConnectionState.STATE_DISCONNECTED)
                && states.lastIndexOf(ConnectionState.STATE_CONNECTING) > states.indexOf(ConnectionState.STATE_DISCONNECTED))
                || runUntil(() -> states.lastIndexOf(ConnectionState.STATE_CONNECTING) > states.indexOf(ConnectionState.STATE_DISCONNECTED)));
    }

    /** Jobs 7, 20: an unsupported device type gets the toast and the link is ended. */
    @Test
    public void job7_20_unsupportedDeviceType() throws Exception {
        connect(d -> d.deviceType = 99);
        String message = activity.getString(R.string.app_unsuported_controller);
        assertTrue("toast", runUntil(() -> message.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        assertTrue("link ended", runUntil(() -> provider.bluetoothConnection.stateSubject.getValue() == ConnectionState.STATE_DISCONNECTED));
        assertFalse(controller.initialized2);
    }

    /** Job 8: a firmware that asks a newer app gets the warning with the version it asks. */
    @Test
    public void job8_firmwareAsksNewerApp() throws Exception {
        connect(d -> { d.minAppMajor = 99; d.minAppMinor = 3; });
        assertTrue("alert", runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        System.out.println("JOB8: " + (text == null ? null : text.getText()) + " states " + states);
        assertTrue(text.getText().toString().contains("99.3"));
    }

    /** Job 11: a USB attach switches the link to USB and shows the USB item; a detach switches back. */
    @Test
    public void job11_usbAttachAndDetach() throws Exception {
        activity.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertTrue(runUntil(() -> provider.activeTransport == provider.usbConnection && toolbar.usbConnected));
        activity.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertTrue(runUntil(() -> provider.activeTransport == provider.bluetoothConnection && !toolbar.usbConnected));
    }

    /** Job 16: Guide starts the showcase steps. */
    @Test
    public void job16_guideStarts() throws Exception {
        // The tutorial is switched off at start, so the showcase's Next button appears only through Guide.
        assertFalse(hasText(activity.getWindow().getDecorView(), "Next"));
        click(R.id.action_guide);
        assertTrue(runUntil(() -> hasText(activity.getWindow().getDecorView(), "Next")));
    }

    static boolean hasText(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Job 12: Settings opens its screen. */
    @Test
    public void job12_settingsOpens() throws Exception {
        click(R.id.settings);
        assertTrue(runUntil(() -> activity.router.getBackstack().get(activity.router.getBackstackSize() - 1).controller() instanceof SettingsController));
    }

    /** Job 13: Bluetooth opens its screen. */
    @Test
    public void job13_bluetoothOpens() throws Exception {
        click(R.id.bluetooth);
        assertTrue(runUntil(() -> activity.router.getBackstack().get(activity.router.getBackstackSize() - 1).controller() instanceof BluetoothController));
    }

    /** Jobs 14, 15: About shows the version; Info shows the stand-in's timers. */
    @Test
    public void job14_15_aboutAndInfoDialogs() throws Exception {
        click(R.id.aboutApp);
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog about = ShadowDialog.getLatestDialog();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals(String.format("%d.%d.%d.%d", app.getVersionMajor(), app.getVersionMinor(), app.getVersionPatch(), app.getVersionCode()),
                ((TextView) about.findViewById(R.id.app_version_text)).getText().toString());
        about.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        connect(d -> d.settings.put(5, new byte[]{0, 0, 0, (byte) 150})); // NASTAWA_TIMER_LPG: 150 min
        assertTrue("device read", runUntil(() -> controller.initialized2));
        click(R.id.action_info);
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog info = ShadowDialog.getLatestDialog();
        runUntil(() -> ((TextView) info.findViewById(R.id.dialog_info_textViewGaz)).getText().toString().contains("2H 30M"));
        System.out.println("INFO: " + ((TextView) info.findViewById(R.id.dialog_info_textViewGaz)).getText()
                + " | " + ((TextView) info.findViewById(R.id.dialog_info_footer)).getText());
        assertTrue(((TextView) info.findViewById(R.id.dialog_info_textViewGaz)).getText().toString().contains("2H 30M"));
        assertTrue(((TextView) info.findViewById(R.id.dialog_info_footer)).getText().toString().endsWith("ver. 1.0.0"));
    }
}
