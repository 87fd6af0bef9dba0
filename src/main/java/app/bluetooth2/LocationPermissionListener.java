/*
 * Dialog button listener that requests fine or coarse location permission for the activity it was
 * built with. It uses request code 5, the same code as the direct requests in BluetoothDiscovery,
 * so the activity's permission result handler sees both paths alike.
 */
package app.bluetooth2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public final boolean fineLocation;

    public LocationPermissionListener(Activity activity, boolean fineLocation) {
        this.activity = activity;
        this.fineLocation = fineLocation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;

        if (fineLocation) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    "android.permission.ACCESS_FINE_LOCATION"
            }, 5);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION"
            }, 5);
        }
    }
}
