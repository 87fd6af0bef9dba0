/*
 * Reacts to Bluetooth adapter state broadcasts on behalf of a presenter. When the adapter turns
 * on, it rebuilds and refreshes the presenter's device list and then asks the attached view to
 * redraw its state. When it turns off, only the view is redrawn. Other states and other actions
 * are ignored.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirerio.stagfuel.ui.controller.bluetooth.BluetoothView;

import kotlin.jvm.internal.Intrinsics;

public final class AdapterStateReceiver extends BroadcastReceiver {
    public final BluetoothController.BluetoothPresenter owner;

    public AdapterStateReceiver(final BluetoothController.BluetoothPresenter owner) {
        this.owner = owner;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(final Context context, final Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if(Intrinsics.areEqual("android.bluetooth.adapter.action.STATE_CHANGED", intent.getAction())) {
            // A missing extra yields -1, which falls to the default branch and returns without
            // touching the presenter.
            final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            final BluetoothController.BluetoothPresenter owner = this.owner;
            final BluetoothView bluetoothView;
            switch(state) {
                case BluetoothAdapter.STATE_ON:
                    // The list is set up and refreshed even with no view attached, because the
                    // view null check comes afterwards.
                    owner.setupDeviceList();
                    owner.refreshDeviceList();
                    bluetoothView = (BluetoothView) owner.view;
                    if(bluetoothView == null) {
                        return;
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    bluetoothView = (BluetoothView) owner.view;
                    if(bluetoothView == null) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only for STATE_ON or STATE_OFF, and only when the presenter still has a
            // view.
            bluetoothView.refreshState();
        }
    }
}
