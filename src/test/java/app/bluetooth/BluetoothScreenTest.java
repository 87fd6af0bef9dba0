/*
 * Robolectric tests that drive the Bluetooth screen of the started MainActivity: listing paired
 * devices and saving the chosen address, the hint shown when nothing is paired, searching for and
 * pairing a found device, the denied-permission paths, and sending a new PIN code to a
 * StandInController over an open link. Each test calls pairStandIn() first and sets the shadow
 * adapter's bonded devices or permissions. It then opens the screen through the menu and, after
 * each action, idles the main looper so that posted work has run before the assertions.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;
import static start.AppStart.startMainScreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.obd.protocol.DeviceController;
import com.mirerio.stagfuel.application.MainApplication;
import stub.controller.StandInController;

/** Jobs 52-55: the Bluetooth screen of the started app. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {
    /**
     * job52 expects SAVED to be the checked address after pairStandIn(); OTHER is the second
     * bonded device, and FOUND is the one that discovery reports.
     */
    static final String SAVED = "00:11:22:33:44:55";
    static final String OTHER = "66:77:88:99:AA:BB";
    static final String FOUND = "12:34:56:78:9A:BC";

    /**
     * Starts the main screen, selects the Bluetooth menu item and waits with runUntil until the
     * list view exists; runUntil returning false fails the assertion.
     */
    static MainActivity openBluetoothScreen() throws InterruptedException {
        MainActivity activity = startMainScreen();
        assertNotNull("main screen", activity.findViewById(R.id.viewPager));
        shadowOf(activity).clickMenuItem(R.id.bluetooth);
        assertTrue("bluetooth screen", runUntil(() -> activity.findViewById(R.id.screen_bluetooth_list) != null));
        return activity;
    }

    /** Job 52: the paired devices are listed, the saved one checked; a tap saves the chosen one. */
    @Test
    public void job52_listsPairedDevicesAndSavesTheChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Two bonded devices, so the list must hold exactly two rows.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(SAVED), adapter.getRemoteDevice(OTHER))));

        MainActivity activity = openBluetoothScreen();
        ListView list = activity.findViewById(R.id.screen_bluetooth_list);
        ListAdapter items = list.getAdapter();
        assertEquals(2, items.getCount());
        // Row order is not assumed: each row's address text is read to find the positions, and -1
        // marks an address that is not shown.
        int saved = -1;
        int other = -1;
        for (int i = 0; i < items.getCount(); i++) {
            String address = ((TextView) items.getView(i, null, list).findViewById(R.id.device_address_text)).getText().toString();
            if (address.equals(SAVED)) saved = i;
            if (address.equals(OTHER)) other = i;
        }
        assertTrue(saved >= 0 && other >= 0);
        assertEquals(saved, list.getCheckedItemPosition());

        // A click on OTHER's row must replace the saved address in the bluetooth_model
        // preferences.
        items.getView(other, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OTHER, app.getSharedPreferences("bluetooth_model", 0).getString("address", null));
    }

    /** Job 52 with no paired devices: Bluetooth turned on after the screen opened shows the hint to search. */
    @Test
    public void job52_noPairedDevicesShowsTheSearchHint() throws Exception {
        pairStandIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        // Bluetooth starts off, so the screen first shows the bt_off_message text.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = openBluetoothScreen();
        TextView text = activity.findViewById(R.id.screen_bluetooth_text);
        assertEquals(activity.getString(R.string.bt_off_message), text.getText().toString());

        shadowOf(adapter).setEnabled(true);
        // The screen learns of the change from this STATE_ON broadcast; with no bonded devices it
        // then shows the search hint.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_bonded_devices_please_search), text.getText().toString());
    }

    /**
     * Job 53: the search button opens the search dialog and starts discovery; a device the adapter
     * reports is listed, and a tap on it pairs it, which adds it to the paired list and saves it.
     */
    @Test
    public void job53_searchesAndPairsAFoundDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice found = adapter.getRemoteDevice(FOUND);
        shadowOf(found).setName("Found module");
        // setCreatedBond(true) lets the bond request on this device succeed, which the BOND_BONDED
        // check after the tap relies on.
        shadowOf(found).setCreatedBond(true);

        MainActivity activity = openBluetoothScreen();
        activity.findViewById(R.id.bluetooth_screen_search_devices_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("discovering", adapter.isDiscovering());
        // The search dialog is the latest dialog shown, an androidx AlertDialog whose list holds
        // the found devices.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The adapter reports the device during discovery.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // The discovery start, found device and finish broadcasts go through the application
        // context, in the order the adapter sends them.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView foundList = dialog.getListView();
        assertEquals(1, foundList.getAdapter().getCount());
        assertEquals(FOUND, ((TextView) foundList.getAdapter().getView(0, null, foundList).findViewById(R.id.device_address_text)).getText().toString());

        // A tap bonds it; the adapter then lists it as bonded and tells of the new bond state.
        foundList.getAdapter().getView(0, null, foundList).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        // The bonded set now holds SAVED and FOUND, which the screen must show as two rows once it
        // hears of the bond.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(SAVED), found)));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("dialog closed", dialog.isShowing());
        ListView list = activity.findViewById(R.id.screen_bluetooth_list);
        assertEquals(2, list.getAdapter().getCount());
        int position = -1;
        // Here the position comes from the adapter's BluetoothDeviceItem address, not from the row
        // text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (FOUND.equals(((BluetoothDeviceItem) list.getAdapter().getItem(i)).address)) position = i;
        }
        assertTrue("paired list shows it", position >= 0);
        // The newly paired device must be both checked in the list and saved as the address.
        assertEquals(position, list.getCheckedItemPosition());
        assertEquals(FOUND, app.getSharedPreferences("bluetooth_model", 0).getString("address", null));
    }

    /**
     * Job 55: without the Bluetooth connect permission the list stays empty and the code's toast
     * shows; searching without fine location shows the notice, whose OK asks for it, and the
     * search starts once it is granted.
     */
    @Test
    public void job55_deniedPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        // Both permissions are denied before the screen opens, so the list is expected to be empty
        // and the toast to be shown.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = openBluetoothScreen();
        ListView list = activity.findViewById(R.id.screen_bluetooth_list);
        assertEquals(0, list.getAdapter().getCount());
        // The toast is checked only after idling, once posted main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.message_user_not_granted_bluetooth_permission), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bluetooth_screen_search_devices_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_android_6_requirement), shadowOf(notice).getMessage().toString());
        // Without fine location the search must not start; only the notice is shown.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The notice's OK requests exactly fine location, with the activity's own location request
        // code.
        assertEquals(activity.getLocationPermissionRequestCode(), request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the activity's result callback directly with the
        // recorded request; after that, discovery must be running.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("discovering", BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /** Job 54: the settings action opens the system Bluetooth settings; the module settings send a new PIN code that the controller saves. */
    @Test
    public void job54_opensSystemSettingsAndSendsPinCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pairStandIn();
        MainActivity activity = startMainScreen();
        // The DeviceController from the application component; its deviceInitialized and
        // initialized flags are polled below.
        DeviceController controller = ((MainApplication) app).applicationComponent.deviceControllerProvider.get();
        openLink();
        // openLink() comes first, then the StandInController on the app's socket; the controller
        // is stopped in the finally block even when an assertion fails.
        StandInController device = standInOnAppSocket();
        device.start();
        try {
            // The module is configured over a link whose controller has been read.
            assertTrue("connected", runUntil(() -> controller.deviceInitialized && controller.initialized));
            shadowOf(activity).clickMenuItem(R.id.bluetooth);
            assertTrue("bluetooth screen", runUntil(() -> activity.findViewById(R.id.screen_bluetooth_list) != null));
            shadowOf(activity).clickMenuItem(R.id.settings);
            // The settings menu item must start an activity with the system Bluetooth settings
            // action.
            assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

            shadowOf(activity).clickMenuItem(R.id.configuration);
            assertTrue("module settings", runUntil(() -> activity.findViewById(R.id.codeEditText) != null));
            EditText code = activity.findViewById(R.id.codeEditText);
            code.setText("4321");
            activity.findViewById(R.id.saveCodeButton).performClick();
            // A save counts as done when the controller holds the new PIN, the field is cleared
            // and new_code_saved is the latest toast.
            assertTrue("saved", runUntil(() -> "4321".equals(device.bluetoothPin) && code.getText().length() == 0
                    && app.getString(R.string.new_code_saved).equals(ShadowToast.getTextOfLatestToast())));

            // A code of other than 4 digits gets an error reply: not saved, the field is kept.
            code.setText("12");
            activity.findViewById(R.id.saveCodeButton).performClick();
            assertTrue("not saved", runUntil(() -> app.getString(R.string.code_save_failed).equals(ShadowToast.getTextOfLatestToast())));
            // After the failed save the controller still holds the previous PIN, and the field
            // keeps the rejected text.
            assertEquals("4321", device.bluetoothPin);
            assertEquals("12", code.getText().toString());
        } finally {
            device.stop();
        }
    }
}
