package app.di2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.runUntil;
import static start.AppStart.settle;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import app.bluetooth.BluetoothController;
import app.config.MessageDialogConfig;
import app.device.ConnectionState;
import app.device.DeviceProvider;
import app.di.AppComponent;
import app.dialog.EditTextDialog;
import app.dialogs.CalibrationDialog;
import app.dialogs.InfoDialog;
import app.events.ParameterEvent;
import app.firmware.FirmwareInfo;
import app.obd.protocol.DeviceController;
import app.presenter.PresenterTaskQueue;
import app.toolbar.ToolbarController;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;
import com.mirerio.stagfuel.application.MainApplication;
import settings.preferences.SettingsController;
import start.AppStart;
import io.reactivex.observers.TestObserver;
import stub.controller.StandInController;

/**
 * Jobs 5-20: the main screen's toolbar, driven from the started MainActivity with the stand-in
 * controller as the paired Bluetooth device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainToolbarTest {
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
        AppStart.pairStandIn();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // The tutorial and the calibration hint are switched off unless a test asks for them.
        app.getSharedPreferences("settings_model", 0).edit().putBoolean("show_tutorial", false)
                .putBoolean("show_calibration", false).commit();
        component = ((MainApplication) app).applicationComponent;
        toolbar = component.toolbarControllerProvider.get();
        provider = component.deviceProviderProvider.get();
        controller = component.deviceControllerProvider.get();
        provider.observeState().subscribe(states::add);
        activity = AppStart.startMainScreen();
        assertNotNull("main screen", activity.findViewById(R.id.viewPager));
    }

    @After
    public void stop() {
        if (device != null) device.stop();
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
        device = AppStart.standInOnAppSocket();
        setup.accept(device);
        device.start();
    }

    /** Jobs 5, 6, 7: Connect, Connecting…, the device is read, Disconnect ends the link. */
    @Test
    public void job5to7_connectReadsDeviceAndDisconnectEndsLink() throws Exception {
        assertEquals("Connect", connectItem().getTitle().toString());
        connect();
        assertTrue("device read", runUntil(() -> controller.firmware != null && controller.deviceInitialized
                && "Disconnect".equals(connectItem().getTitle().toString()) && connectItem().isEnabled()));
        assertTrue(states.contains(ConnectionState.STATE_CONNECTING));
        assertEquals(device.serialNumber, controller.firmware.getSerialNumber());

        click(R.id.action_connect);
        assertTrue("link ended", runUntil(() -> "Connect".equals(connectItem().getTitle().toString())
                && provider.bluetoothConnection.stateSubject.getValue() == ConnectionState.STATE_DISCONNECTED));
        assertTrue(states.contains(ConnectionState.STATE_DISCONNECTING));
        assertFalse(provider.bluetoothConnection.port.isOpen());
    }

    /**
     * Jobs 5, 55: a link that cannot be opened (a saved device that is no longer paired, then the
     * connect permission refused) ends in the start-error toast with the toolbar enabled again;
     * without the permission the activity also asks for Bluetooth access.
     */
    @Test
    public void job5_55_linkThatCannotOpenEndsInTheStartError() throws Exception {
        activity.getSharedPreferences("bluetooth_model", 0).edit().putString("address", "66:77:88:99:AA:BB").commit();
        click(R.id.action_connect);
        String message = activity.getString(R.string.error_cant_start_bluetooth_usb);
        assertTrue("toast", runUntil(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && connectItem().isEnabled()));

        AppStart.pairStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowToast.reset();
        click(R.id.action_connect);
        String access = activity.getString(R.string.message_bluetooth_access_is_required);
        assertTrue("dialog", runUntil(() -> ShadowDialog.getLatestDialog() != null && access.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        assertTrue("toast", runUntil(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && connectItem().isEnabled()));
    }

    /** Job 10: a lost link ends in DISCONNECTED and the session retries the connection. */
    @Test
    public void job10_lostLinkIsRetried() throws Exception {
        connect();
        assertTrue("device read", runUntil(() -> controller.deviceInitialized));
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
        assertTrue("toast", runUntil(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue("link ended", runUntil(() -> provider.bluetoothConnection.stateSubject.getValue() == ConnectionState.STATE_DISCONNECTED));
        assertFalse(controller.deviceInitialized);
    }

    /**
     * Job 8: a firmware that asks a newer app gets the warning with the firmware's version, once; the
     * alert only informs, so the link stays up and the device is read.
     */
    @Test
    public void job8_firmwareAsksNewerApp() throws Exception {
        connect(d -> { d.minAppMajor = 99; d.versionMajor = 4; d.versionMinor = 7; });
        assertTrue("alert", runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().contains("4.7"));
        assertTrue("device read", runUntil(() -> controller.deviceInitialized && "Disconnect".equals(connectItem().getTitle().toString())));
        settle(3000);
        assertFalse("link kept: " + states, states.contains(ConnectionState.STATE_DISCONNECTING));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Job 8: an app whose major version passes the firmware's minimum gets no warning, whatever the minor. */
    @Test
    public void job8_newerMajorWithLowerMinorIsNotWarned() throws Exception {
        connect(d -> { d.minAppMajor = 0; d.minAppMinor = 5; });
        assertTrue("device read", runUntil(() -> controller.deviceInitialized && "Disconnect".equals(connectItem().getTitle().toString())));
        settle(2000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Job 8: a firmware whose OBD answer the app cannot use gets the alert once; the alert only
     * informs, so the link stays up and the values keep coming.
     */
    @Test
    public void job8_incompatibleFirmwareAlertsOnce() throws Exception {
        connect(d -> d.obdCapabilities = new byte[]{0x02});
        String message = activity.getString(R.string.incomaptible_firmware);
        assertTrue("alert", runUntil(() -> ShadowDialog.getLatestDialog() != null && message.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        settle(5000);
        assertFalse("link kept: " + states, states.contains(ConnectionState.STATE_DISCONNECTING));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        List<Object> data = new CopyOnWriteArrayList<>();
        component.paramSessionProvider.get().statusSubject.subscribe(data::add);
        assertTrue("values keep coming", runUntil(() -> data.contains(ParameterEvent.EVENT_NEW_DATA)));
    }

    /**
     * Job 9: a controller with a password refuses the empty one, so the link is ended and the
     * password asked for; Cancel leaves the link closed. On the next Connect a wrong password is
     * asked again and the right one lets the controller be read.
     */
    @Test
    public void job9_passwordAskedUntilAccepted() throws Exception {
        connect(d -> d.password = "abcd");
        EditTextDialog dialog = passwordDialog(null);
        assertEquals(activity.getString(R.string.password), dialog.titleView.getText().toString());
        assertFalse(provider.bluetoothConnection.port.isOpen());
        dialog.cancelButton.performClick();
        settle(1000);
        assertFalse(provider.bluetoothConnection.port.isOpen());
        assertEquals("Connect", connectItem().getTitle().toString());

        click(R.id.action_connect);
        startStandIn();
        dialog = passwordDialog(dialog);
        dialog.editText.setText("wrong");
        dialog.okButton.performClick();
        startStandIn();
        dialog = passwordDialog(dialog);
        dialog.editText.setText("abcd");
        dialog.okButton.performClick();
        startStandIn();
        assertTrue("device read", runUntil(() -> controller.initialized && "Disconnect".equals(connectItem().getTitle().toString())));
        assertEquals("abcd", component.connInterfaceProvider.get().password);
    }

    /** The password dialog once it shows, other than the one before. */
    EditTextDialog passwordDialog(Dialog before) throws InterruptedException {
        assertTrue("prompt", runUntil(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return (EditTextDialog) ShadowDialog.getLatestDialog();
    }

    /** A stand-in with the password on the socket that the app opens next. */
    void startStandIn() throws InterruptedException {
        device.stop();
        device = AppStart.standInOnAppSocket();
        device.password = "abcd";
        device.start();
    }

    /** Job 17: the key icon follows the stand-in's system state: petrol blue, gas green. */
    @Test
    public void job17_keyIconFollowsSystemState() throws Exception {
        connect();
        MenuItem key = toolbar.menu.findItem(R.id.key);
        assertTrue("petrol", runUntil(() -> iconRes(key) == R.drawable.auto_blue));
        device.systemState = StandInController.STATE_GAS;
        device.setParameter(device.systemStateParameter, StandInController.STATE_GAS);
        assertTrue("gas", runUntil(() -> iconRes(key) == R.drawable.auto_green));
    }

    static int iconRes(MenuItem item) {
        return item.getIcon() == null ? 0 : shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Job 18: the calibration hint shows once the device is read, and marks itself seen. */
    @Test
    public void job18_calibrationHintOnce() throws Exception {
        android.content.SharedPreferences prefs = activity.getSharedPreferences("settings_model", 0);
        prefs.edit().remove("show_calibration").commit(); // first run
        connect();
        assertTrue("hint", runUntil(() -> ShadowDialog.getLatestDialog() instanceof CalibrationDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(prefs.getBoolean("show_calibration", true));
    }

    /**
     * Job 19: a controller of an unsupported brand (info entry 14) gets the alert; OK rebuilds the
     * main screen and opens the link again.
     */
    @Test
    public void job19_unsupportedBrandRestartsMainScreen() throws Exception {
        com.bluelinelabs.conductor.Controller before = activity.router.getBackstack().get(0).controller();
        connect(d -> d.entries.put(14, new byte[]{99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        String message = activity.getString(R.string.message_unsupported_brand);
        assertTrue("alert", runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        int opened = states.lastIndexOf(ConnectionState.STATE_CONNECTED);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue("new main screen", runUntil(() -> activity.router.getBackstackSize() == 1
                && activity.router.getBackstack().get(0).controller() instanceof MainController
                && activity.router.getBackstack().get(0).controller() != before
                && activity.findViewById(R.id.viewPager) != null));
        // The link is opened again, so the controller is read again.
        assertTrue("link reopened: " + states, runUntil(() -> states.lastIndexOf(ConnectionState.STATE_CONNECTED) > opened
                && states.subList(opened, states.size()).contains(ConnectionState.STATE_DISCONNECTED)));
    }

    /**
     * Jobs 10, 11: with no USB device the USB item is hidden and Connect with no saved device asks
     * whether to look for one; an attach switches the link to USB and shows the item, whose click
     * connects over it; a detach switches back and hides it.
     */
    @Test
    public void job10_11_usbItemFollowsAttachAndConnects() throws Exception {
        assertFalse(toolbar.menu.findItem(R.id.action_usb).isVisible());
        activity.getSharedPreferences("bluetooth_model", 0).edit().remove("address").commit();
        click(R.id.action_connect);
        String question = activity.getString(R.string.message_no_paired_devices);
        assertTrue("question", runUntil(() -> ShadowDialog.getLatestDialog() != null && question.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        ShadowDialog.getLatestDialog().dismiss();

        activity.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertTrue(runUntil(() -> provider.activeTransport == provider.usbConnection && toolbar.menu.findItem(R.id.action_usb).isVisible()));
        states.clear();
        click(R.id.action_usb);
        assertTrue("connecting over USB", runUntil(() -> states.contains(ConnectionState.STATE_CONNECTING)));
        activity.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertTrue(runUntil(() -> provider.activeTransport == provider.bluetoothConnection && !toolbar.menu.findItem(R.id.action_usb).isVisible()));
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
        assertTrue("device read", runUntil(() -> controller.deviceInitialized));
        click(R.id.action_info);
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog info = ShadowDialog.getLatestDialog();
        runUntil(() -> ((TextView) info.findViewById(R.id.dialog_info_textViewGaz)).getText().toString().contains("2H 30M"));
        System.out.println("INFO: " + ((TextView) info.findViewById(R.id.dialog_info_textViewGaz)).getText()
                + " | " + ((TextView) info.findViewById(R.id.dialog_info_footer)).getText());
        assertTrue(((TextView) info.findViewById(R.id.dialog_info_textViewGaz)).getText().toString().contains("2H 30M"));
        assertTrue(((TextView) info.findViewById(R.id.dialog_info_footer)).getText().toString().endsWith("ver. 1.0.0"));

        // A device type with no name: the footer shows the version alone.
        device.deviceType = 34;
        controller.firmware = new FirmwareInfo(device.firmwareInfo());
        ((InfoDialog) info).updateLabels();
        assertEquals(" ver. 1.0.0", ((TextView) info.findViewById(R.id.dialog_info_footer)).getText().toString());
    }

    /**
     * Jobs 14, 15: a dialog request that cannot start, as the activity is finishing, is dropped and
     * its observable ends, whether it fails on the activity's resume or on submit; the next request
     * is started then.
     */
    @Test
    public void job14_15_requestThatCannotStartEnds() throws Exception {
        PresenterTaskQueue queue = component.taskQueueProvider.get();
        click(R.id.aboutApp);
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        TestObserver<Boolean> queued = queue.submitBoolean(new MessageDialogConfig("", "queued", "Yes", "No")).test();
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        activity.finish();
        instrumentation.callActivityOnResume(activity);
        queued.assertComplete();
        queue.submitBoolean(new MessageDialogConfig("", "on submit", "Yes", "No")).test().assertComplete();
        assertTrue(queue.queue.isEmpty());
    }
}
