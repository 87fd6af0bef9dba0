/*
 * Starts and stops Bluetooth device discovery through one static adapter. Discovery only starts
 * once location permission is held, and on API level 30 only when the GPS provider is also
 * enabled. The constructor must run before any other method, because every discovery call uses the
 * adapter it stores. Permission checks go through PermissionUtils, where 0 means granted. A
 * SecurityException from the adapter is logged and shown as a toast instead of being thrown.
 * Missing location permission is requested with request code 5, and the location settings screen
 * opens with request code 1, so the activity's result handlers must expect both codes.
 */
package app.bluetooth2;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mirerio.stagfuel.R;

public final class BluetoothDiscovery {
    /**
     * Shared by all instances and static methods; each constructor call overwrites it, so the most
     * recently built instance decides which adapter is used.
     */
    public static BluetoothAdapter adapter;

    /**
     * The caller picks which permission counts: fine location when the flag is set, coarse
     * otherwise.
     */
    public static boolean hasLocationPermission(Context context, boolean fineLocation) {
        if (fineLocation) {
            return PermissionUtils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        } else {
            return PermissionUtils.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0;
        }
    }

    public static void logStackTrace(String ex, StackTraceElement[] stackTraceElements) {
        // Logs frame 2 of the trace it is given; a trace shorter than three frames logs no
        // location.
        Log.i("BluetoothHelperAfr", ex + " " + (stackTraceElements.length > 2 ? stackTraceElements[2].toString() : ""));
    }

    public static void startDiscoveryFlow(Activity activity) {
        boolean gpsEnabled = false;
        boolean canDiscover = false;

        // The same API-level test picks the permission both here and in the request branches
        // below, so the request asks for exactly the permission that was found missing.
        boolean fineLocation = Build.VERSION.SDK_INT >= 30;
        if (hasLocationPermission(activity, fineLocation)) {
            // If a scan is already running, the call does nothing.
            if (!isDiscovering(activity)) {
                int sdkInt = Build.VERSION.SDK_INT;
                boolean fineRequired = sdkInt >= 30;
                if (hasLocationPermission(activity, fineRequired)) {
                    // Only API level 30 also needs the GPS provider on. For example, on level 29
                    // canDiscover becomes true at once, while on level 30 with GPS off it stays
                    // false and the location settings screen opens instead.
                    if (sdkInt != 30) {
                        canDiscover = true;
                    } else {
                        boolean fineForGps = sdkInt >= 30;
                        if (hasLocationPermission(activity, fineForGps)) {
                            LocationManager locationManager = (LocationManager) activity.getSystemService("location");
                            gpsEnabled = locationManager != null ? locationManager.isProviderEnabled("gps") : false;
                        }
                        canDiscover = gpsEnabled;
                    }

                    if (canDiscover) {
                        try {
                            adapter.startDiscovery();
                        } catch (SecurityException e) {
                            logStackTrace("REQUIRES_PERMISSION_BLUETOOTH_SCAN SecurityException", Thread.currentThread().getStackTrace());
                            showPermissionDeniedToast(activity);
                        }
                    } else {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        activity.startActivityForResult(intent, 1, null);
                    }
                } else if (hasConnectPermission(activity) && (Build.VERSION.SDK_INT < 31 || PermissionUtils.checkPermission(activity, "android.permission.BLUETOOTH_SCAN") == 0)) {
                    boolean fineLocationNeeded = Build.VERSION.SDK_INT >= 30;

                    AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.dialog_android_6_requirement).setCancelable(false).setNeutralButton(android.R.string.ok, new LocationPermissionListener(activity, fineLocationNeeded)).show();
                } else {
                    showPermissionDeniedToast(activity);
                }
            }
        } else if (fineLocation) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    "android.permission.ACCESS_FINE_LOCATION"
            }, 5);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION"
            }, 5);
        }
    }

    public BluetoothDiscovery(BluetoothAdapter adapter) {
        BluetoothDiscovery.adapter = adapter;
    }

    /**
     * Cancels only when isDiscovering reports true, which it does not after its own
     * SecurityException.
     */
    public static void stopDiscovery(Context context) {
        if (isDiscovering(context)) {
            try {
                adapter.cancelDiscovery();
            } catch (SecurityException e) {
                logStackTrace("REQUIRES_PERMISSION_BLUETOOTH_SCAN SecurityException", Thread.currentThread().getStackTrace());
                showPermissionDeniedToast(context);
            }
        }
    }

    public static boolean hasConnectPermission(Context context) {
        // Below level 31 the check passes without asking the system.
        return Build.VERSION.SDK_INT < 31 || PermissionUtils.checkPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0;
    }

    public static boolean isDiscovering(Context context) {
        try {
            return adapter.isDiscovering();
        } catch (SecurityException e) {
            logStackTrace("REQUIRES_PERMISSION_BLUETOOTH_SCAN SecurityException", Thread.currentThread().getStackTrace());
            showPermissionDeniedToast(context);
            // A failed check is reported as not discovering, so startDiscoveryFlow goes on and
            // stopDiscovery skips cancelling.
            return false;
        }
    }

    public static void showPermissionDeniedToast(Context context) {
        // Posted to the main looper, since the link's thread asks for the device too.
        new Handler(context.getMainLooper()).post(() ->
        Toast.makeText(context, context.getString(R.string.message_user_not_granted_bluetooth_permission), Toast.LENGTH_LONG).show());
    }
}
