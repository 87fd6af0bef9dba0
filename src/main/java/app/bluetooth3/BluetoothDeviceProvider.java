/*
 * Supplies the Bluetooth device that AndroidBluetoothSocket connects to on each open().
 */
package app.bluetooth3;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceProvider {
    BluetoothDevice getDevice();
}
