package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.mirerio.dte.communication.usb.usbserial.driver.UsbSerialProber;

import app.bluetooth3.AndroidBluetoothSocket;
import app.bluetooth3.BluetoothDeviceProvider;
import app.handler.ActionHandler;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import logging.Log;
import usb.UsbSerialConnection;

/**
 * Manages device selection between Bluetooth and USB connections.
 * 
 * Provides a reactive interface for connection state monitoring and handles
 * device detection logic including USB device attachment.
 */
public final class DeviceProvider extends BroadcastReceiver implements ConnectionSource {
    public static final int DEFAULT_FLAG = 0;
    
    // Core dependencies
    public final BluetoothDeviceProvider bluetoothSource;
    public final MarkerSource protocol;
    public final Scheduler scheduler;
    
    // Connection management
    public final BehaviorSubject<ConnectionState> stateSubject = BehaviorSubject.create();
    /**
     * Starts at BLUETOOTH; stateSubject above starts without a value.
     */
    public final BehaviorSubject<TransportType> transportSubject = BehaviorSubject.createDefault(TransportType.BLUETOOTH);
    public final UsbManager usbManager;
    
    /**
     * Always one of the two connections below once the constructor returns.
     */
    public ModemLink activeTransport;
    public Disposable stateSubscription;
    public DeviceConnection bluetoothConnection;
    public DeviceConnection usbConnection;

    /**
     * Initializes the connection provider and registers for USB device events.
     * Automatically selects the appropriate transport based on available devices.
     */
    public DeviceProvider(Context context, BluetoothDeviceProvider bluetoothSource, MarkerSource protocol, Scheduler scheduler) {
        this.bluetoothSource = bluetoothSource;
        this.protocol = protocol;
        this.scheduler = scheduler;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // Register for USB device attachment/detachments events
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Attach and detach events later switch transport through onReceive.
        context.registerReceiver(this, filter);

        // Check initial USB state and set default transport
        boolean usbAvailable = false;
        try {
            UsbSerialProber prober = UsbSerialProber.getDefaultProber();
            // True only when at least one serial driver matches an attached device.
            usbAvailable = prober.findAllDrivers(usbManager).size() != 0;
        } catch (Exception e) {
            // Ignore exception - fallback to Bluetooth
        }

        // USB wins when both transports are available.
        if (usbAvailable) {
            useUsb();
        } else {
            useBluetooth();
        }
    }

    /**
     * Returns an observable for the current connection state.
     */
    @Override
    public final Observable<ConnectionState> observeState() {
        return stateSubject.hide();
    }

    /**
     * Establishes subscription to manage connection state.
     */
    public final void subscribeToState() {
        // The old subscription is disposed first, so only the active transport's state reaches the
        // handler.
        if (stateSubscription != null && !stateSubscription.isDisposed()) {
            stateSubscription.dispose();
        }
        
        Log.log("Set subscription", "BluetoothUSbClientProvider");
        stateSubscription = activeTransport.getStateSubject()
                .subscribe(new ActionHandler(1, this));
    }

    /**
     * Returns the currently active connection.
     */
    @Override
    public final Observable<ModemLink> observeConnection() {
        // Snapshot of the transport at call time; later switches are not reflected.
        return Observable.just(activeTransport);
    }

    /**
     * Switches to the Bluetooth connection.
     * Creates new Bluetooth connection if none exists.
     */
    public final void useBluetooth() {
        // Created once and reused on later switches.
        if (bluetoothConnection == null) {
            AndroidBluetoothSocket btSocket = new AndroidBluetoothSocket(
                    bluetoothSource, BluetoothAdapter.getDefaultAdapter());
            bluetoothConnection = new DeviceConnection(btSocket, protocol, scheduler);
        }
        
        // The connection being left is not disconnected; only the state subscription moves.
        activeTransport = bluetoothConnection;
        subscribeToState();
        transportSubject.onNext(TransportType.BLUETOOTH);
    }

    /**
     * Switches to the USB connection.
     * Creates new USB connection if none exists.
     */
    public final void useUsb() {
        if (usbConnection == null) {
            usbConnection = new DeviceConnection(new UsbSerialConnection(usbManager), protocol, scheduler);
        }
        
        // Same order as useBluetooth: transport, subscription, then the transportSubject update.
        activeTransport = usbConnection;
        subscribeToState();
        transportSubject.onNext(TransportType.USB);
    }

    /**
     * Handles USB device attachment/detachment events.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;

        // Any attach switches to USB without probing for a driver, and any detach switches to
        // Bluetooth, even while USB devices remain.
        if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            useUsb();
        } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            useBluetooth();
        }
    }
}
