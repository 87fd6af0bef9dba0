/*
 * Holds one listed device's display name and address, plus a flag set while it is bonding.
 */
package app.bluetooth;

public final class BluetoothDeviceItem {
    public final String name, address;
    public boolean pairing = false;

    public BluetoothDeviceItem(final String name, final String address) {
        this.name = name;
        this.address = address;
    }
}
