/*
 * Acts as both the device list's address callback and an RxJava consumer for a BluetoothPresenter,
 * and the action field chooses how accept reads its value. A selected address is stored in the
 * presenter's Bluetooth preferences under the key "address". With action 1, the value is a menu
 * item id. The settings id opens the system Bluetooth settings screen, and the configuration id
 * pushes a BluetoothSettingsPresenter onto the presenter's router. Any other id is ignored. Any
 * other action treats the value as a DeviceStateEvent.
 */
package app.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.bluetooth.BluetoothView;

import app.btsettings.BluetoothSettingsPresenter;

import app.events.DeviceStateEvent;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import app.transition.TransitionHandler;

public final class BluetoothEventListener implements DeviceListAdapter.AddressCallback,
        Consumer {
    public final BluetoothController.BluetoothPresenter host;
    public final int action;

    public BluetoothEventListener(final BluetoothController.BluetoothPresenter host, final int action) {
        this.action = action;
        this.host = host;
    }

    @Override // app.bluetooth.DeviceListAdapter.AddressCallback
    public final void onAddressSelected(final String address) {
        final BluetoothController.BluetoothPresenter presenter = this.host;
        Intrinsics.checkNotNullParameter(presenter, "this$0");
        // apply() writes in the background without blocking. Each selection overwrites the
        // previous address.
        presenter.preferences.bluetoothPrefs.edit().putString("address", address).apply();
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(final Object value) {
        switch (action) {
            case 1:
                // menu item selected
                final Integer id = (Integer) value;
                final BluetoothController.BluetoothPresenter host = this.host;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Context context;
                // A null id, or an id other than settings or configuration, returns without doing
                // anything.
                if(id == null || id != R.id.settings) {
                    if(id == null || id != R.id.configuration) {
                        return;
                    }
                    final TransitionHandler push = new TransitionHandler();
                    // Separate TransitionHandler instances animate the push and the later pop of
                    // the settings screen.
                    final TransitionHandler pop = new TransitionHandler();
                    final Router router = host.getRouter();
                    final BluetoothSettingsPresenter controller = new BluetoothSettingsPresenter();
                    final RouterTransaction adapter = RouterTransaction.with(controller);
                    adapter.pushChangeHandler(push);
                    adapter.popChangeHandler(pop);
                    router.pushController(adapter);
                } else {
                    final BluetoothView bluetoothView = (BluetoothView) host.view;
                    if(bluetoothView != null) {
                        context = bluetoothView.getContext();
                    } else {
                        context = null;
                    }
                    // Without an attached view there is no context, so the settings activity is
                    // not started.
                    if(context == null) {
                        return;
                    }
                    context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                }
                return;
            default:
                // device state change
                final DeviceStateEvent event = (DeviceStateEvent) value;
                final BluetoothController.BluetoothPresenter presenter = this.host;
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                // Only STATE_INITIALIZED, the one event of the presenter's switch map, refreshes
                // the toolbar.
                if(event == DeviceStateEvent.STATE_INITIALIZED) {
                    presenter.updateToolbar();
                }
        }
    }
}
