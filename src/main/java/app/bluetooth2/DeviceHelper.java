/*
 * Thin wrappers: one opens a content URI read-only as a file descriptor, and the other starts
 * bonding with a Bluetooth device without waiting for or returning the outcome.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public final class DeviceHelper {
    public static ParcelFileDescriptor openFile(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        return resolver.openFileDescriptor(uri, "r", null);
    }

    public static void pairDevice(BluetoothDevice bluetoothDevice) {
        bluetoothDevice.createBond();
    }
}
