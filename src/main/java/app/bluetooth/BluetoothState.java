/*
 * Parcelable saved state for the device dialog. Only scanPending is written to and read from a
 * parcel, so devices is null on any state rebuilt from one and survives only on the in-memory
 * object.
 */
package app.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class BluetoothState implements Parcelable {
    public static final Parcelable.Creator<BluetoothState> CREATOR =
            new Parcelable.Creator<BluetoothState>() {
                @Override
                public final BluetoothState createFromParcel(final Parcel in) {
                    return new BluetoothState(in);
                }

                @Override
                public final BluetoothState[] newArray(final int size) {
                    return new BluetoothState[size];
                }
            };
    /**
     * Defaults to true, so a new state starts a scan the first time the dialog is restored.
     */
    public boolean scanPending = true;
    public ArrayList<BluetoothDeviceItem> devices;

    public BluetoothState() {}

    public BluetoothState(final Parcel in) {
        // Reads the single byte written by writeToParcel; any nonzero value means true.
        scanPending = in.readByte() != 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte((byte) (scanPending ? 1 : 0));
    }
}
