/*
 * Runs a dialog that scans for nearby Bluetooth devices, lists the unbonded ones, and reports the
 * address of a device once it finishes bonding. restore builds the list adapter from the saved
 * BluetoothState, registers discoveryReceiver, shows the dialog and wires its buttons. dismiss
 * undoes that: it copies the current list back into the state and drops each reference. The
 * receiver switches the title and positive button between idle and scanning looks, adds newly
 * found devices, marks devices that are bonding, and on a completed bond delivers the address to
 * the StatePresenter and closes the dialog. restore must run before any broadcast arrives or
 * dismiss is called, since both rely on the dialog, state and adapter it sets.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirerio.stagfuel.R;

import app.dialog.CancelListener;
import app.dialog.DialogView;

import app.dialog.StatePresenter;

import app.bluetooth2.BluetoothDiscovery;

import app.handler.ActionHandler;

import java.util.ArrayList;

public final class BluetoothDialogPresenter implements DialogView<BluetoothState, String> {
    /**
     * Receives the bonded device's address; set in restore and cleared in dismiss.
     */
    public StatePresenter callback;
    /**
     * Saved state being shown; dismiss writes the current device list into it before letting it
     * go.
     */
    public BluetoothState state;
    public final Context context;
    public AlertDialog dialog;
    /**
     * Null before restore and after dismiss, which is why every receiver branch checks it before
     * use.
     */
    public DeviceListAdapter adapter;
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if(action == null) {
                return;
            }
            // Each action is mapped to a small code. An action not in the list keeps -1, matches
            // no case in the second switch, and does nothing.
            int flag = -1;
            switch(action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    flag = 3;
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    flag = 2;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    flag = 1;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    flag = 0;
                    break;
            }
            final Context appContext;
            final DeviceListAdapter adapter;
            switch(flag) {
                case 0:
                    showIdleState();
                    return;
                case 1:
                    showScanningState();
                    return;
                case 2:
                    final BluetoothDevice device = intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE
                    );
                    appContext = BluetoothDialogPresenter.this.context;
                    // BOND_NONE is the fallback, so if reading the bond state throws
                    // SecurityException the device is treated as unbonded and can still be listed.
                    int bondState = BluetoothDevice.BOND_NONE;
                    try {
                        bondState = device.getBondState();
                    } catch(final SecurityException e) {
                        BluetoothDiscovery.logStackTrace(
                                "REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException",
                                Thread.currentThread().getStackTrace()
                        );
                        BluetoothDiscovery.showPermissionDeniedToast(appContext);
                    }
                    adapter = BluetoothDialogPresenter.this.adapter;
                    // Already bonded devices are never listed, and nothing is added while no
                    // adapter exists.
                    if(bondState != BluetoothDevice.BOND_BONDED && adapter != null) {
                        final String address = device.getAddress();
                        // Compares addresses without regard to case, so a device reported more
                        // than once is listed only once.
                        boolean found = false;
                        final int size = adapter.getCount();
                        for(int i = 0; i < size; i++) {
                            final BluetoothDeviceItem item = adapter.getItem(i);
                            if(item != null && address.equalsIgnoreCase(item.address)) {
                                found = true;
                                break;
                            }
                        }
                        if(!found) {
                            String name;
                            try {
                                name = device.getName();
                            } catch(final SecurityException e) {
                                BluetoothDiscovery.logStackTrace(
                                        "REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException",
                                        Thread.currentThread().getStackTrace()
                                );
                                BluetoothDiscovery.showPermissionDeniedToast(BluetoothDialogPresenter.this.context);
                                // An empty name is shown by DeviceListAdapter as its placeholder
                                // text.
                                name = "";
                            }
                            adapter.add(new BluetoothDeviceItem(name, device.getAddress()));
                        }
                    }
                    return;
                case 3:
                    final BluetoothDevice changedDevice = intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE
                    );
                    appContext = BluetoothDialogPresenter.this.context;
                    // With the same fallback, a refused read lands in the BOND_NONE case and
                    // clears the row's pairing flag.
                    int changedState = BluetoothDevice.BOND_NONE;
                    try {
                        changedState = changedDevice.getBondState();
                    } catch(final SecurityException e) {
                        BluetoothDiscovery.logStackTrace(
                                "REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException",
                                Thread.currentThread().getStackTrace()
                        );
                        BluetoothDiscovery.showPermissionDeniedToast(appContext);
                    }
                    final String changedAddress = changedDevice.getAddress();
                    switch (changedState) {
                        // BOND_BONDING marks the row so its address line shows the pairing text;
                        // BOND_NONE below clears that mark.
                        case BluetoothDevice.BOND_BONDING:
                            adapter = BluetoothDialogPresenter.this.adapter;
                            if(adapter != null) {
                                adapter.updatePairing(changedAddress, true);
                            }
                            return;
                        case BluetoothDevice.BOND_NONE:
                            adapter = BluetoothDialogPresenter.this.adapter;
                            if(adapter != null) {
                                adapter.updatePairing(changedAddress, false);
                            }
                            return;
                        // Once bonded, the device leaves the list, its address goes to the
                        // callback, and the dialog closes.
                        case BluetoothDevice.BOND_BONDED:
                            adapter = BluetoothDialogPresenter.this.adapter;
                            if(adapter != null) {
                                adapter.removeDeviceByAddress(changedAddress);
                            }
                            BluetoothDialogPresenter.this.callback.deliverResult(changedAddress);
                            BluetoothDialogPresenter.this.dialog.dismiss();
                            return;
                        default:
                            return;
                    }
            }
        }
    };
    
    public BluetoothDialogPresenter(final Context context) {
        this.context = context;
    }

    @Override // app.dialog.DialogView
    public final void dismiss(final boolean recreate) {
        // Unregistering first stops any further broadcast from reaching the fields that are nulled
        // below.
        context.unregisterReceiver(discoveryReceiver);
        final DeviceListAdapter adapter = this.adapter;
        if(adapter != null) {
            final BluetoothState savedState = state;
            // The items are copied into the state object. BluetoothState writes only scanPending
            // to a parcel, so this list survives only while the same state object is kept in
            // memory.
            final ArrayList<BluetoothDeviceItem> devices = new ArrayList<>(adapter.getCount());
            for(int i = 0; i < adapter.getCount(); i++) {
                devices.add(adapter.getItem(i));
            }
            savedState.devices = devices;
            // Detaches the adapter's callback before the adapter reference itself is dropped.
            this.adapter.listener = null;
            this.adapter = null;
        }
        callback = null;
        dialog.dismiss();
        state = null;
        dialog = null;
    }

    @Override // app.dialog.DialogView
    public final void restore(final Parcelable savedState, final StatePresenter presenter) {
        // The saved state must be a BluetoothState, or the cast throws.
        final BluetoothState state = (BluetoothState) savedState;
        callback = presenter;
        this.state = state;

        final Activity activity = (Activity) context;
        final ArrayList<BluetoothDeviceItem> devices = state.devices;
        adapter = new DeviceListAdapter(
                new ActionHandler(7, this), // AddressCallback
                activity, android.R.layout.simple_list_item_1
        );
        if(devices != null) {
            adapter.addAll(devices);
        }

        if(adapter != null) {
            // -1 matches no row position in getView, so no row starts out highlighted.
            adapter.selectedPosition = -1;
        }
        // register discovery receiver
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on the activity, which is the same object as context, so dismiss can
        // unregister it through context.
        activity.registerReceiver(discoveryReceiver, filter);

        // initialize dialog
        final View view = View.inflate(activity, R.layout.dialog_title_progress, null);
        final TextView titleText = view.findViewById(R.id.title_text);
        titleText.setText(R.string.bt_available_devices);
        // The progress bar stays hidden until showScanningState makes it visible.
        view.findViewById(R.id.title_progress_bar).setVisibility(View.INVISIBLE);
        new BluetoothDiscovery(BluetoothAdapter.getDefaultAdapter());
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(view);
        builder.setAdapter(adapter, null);
        final Context paramsContext = builder.getContext();
        // positive button toggles scanning, its listener is replaced after show()
        builder.setPositiveButton(paramsContext.getText(R.string.bt_search_devices), null);
        builder.setNegativeButton(paramsContext.getText(android.R.string.cancel), new CancelClickListener());
        this.dialog = builder.create();
        // The dialog must be shown before getButton is called, because AlertDialog creates its
        // buttons only at that point.
        this.dialog.show();
        final TypedArray attr = activity.obtainStyledAttributes(R.styleable.DialogStyle);
        final int buttonEnabled = attr.getColor(1, 0);
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(buttonEnabled);
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(buttonEnabled);
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(buttonEnabled);
        attr.recycle();
        // A listener set directly on the button replaces the builder's null one, so a tap toggles
        // scanning without closing the dialog.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new ScanButtonListener(this, 0));
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new ScanButtonListener(this, 1));

        // A fresh BluetoothState has scanPending true, so the first restore starts a scan. The
        // flag is then cleared, so a later restore from the same state rescans only if discovery
        // is already running.
        if(BluetoothDiscovery.isDiscovering(activity) || state.scanPending) {
            BluetoothDiscovery.startDiscoveryFlow(activity);
            showScanningState();
            state.scanPending = false;
        }
        dialog.setOnCancelListener(new CancelListener(1, presenter));
    }

    @Override // app.dialog.DialogView
    public final boolean isActive() {
        // True only between restore and dismiss.
        return this.dialog != null;
    }

    /**
     * The positive button's current text picks the action: it reads "search" while idle and "stop"
     * while scanning, as set by showIdleState and showScanningState.
     */
    public final void onButtonClicked(final Button v) {
        Context context = this.context;
        if (context.getString(R.string.bt_search_devices).equals(v.getText())) {
            final DeviceListAdapter adapter = this.adapter;
            if (adapter != null) {
                // The list is cleared before a new scan, so only devices found in this scan are
                // shown.
                adapter.clear();
            }
            BluetoothDiscovery.startDiscoveryFlow((Activity) context);
            showScanningState();
        } else {
            BluetoothDiscovery.stopDiscovery(context);
            showIdleState();
        }
    }

    /**
     * Requires a shown dialog, since it looks up the custom title views and the positive button
     * through it.
     */
    public final void showIdleState() {
        ((TextView)dialog.findViewById(R.id.title_text))
                .setText(R.string.bt_available_devices);
        dialog.findViewById(R.id.title_progress_bar).setVisibility(View.INVISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.bt_search_devices);
    }

    public final void showScanningState() {
        ((TextView)dialog.findViewById(R.id.title_text))
                .setText(R.string.bt_searching_devices);
        dialog.findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.bt_stop_scan);
    }
}
