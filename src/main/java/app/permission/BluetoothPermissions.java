package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import app.bluetooth2.PermissionUtils;

/**
 * The Bluetooth runtime permissions of Android 12 (API 31) and later; earlier versions grant them
 * at install.
 */
public final class BluetoothPermissions {

    public static final String[] PERMISSIONS = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT"
    };

    /**
     * Same request code as MainActivity.bluetoothPermissionRequestCode.
     */
    public static final int REQUEST_CODE = 2;

    public static boolean hasConnectPermission(Context context) {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return PermissionUtils.checkPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions; only an activity can ask, so any other context does nothing.
     */
    public static void requestConnectPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 31 && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, REQUEST_CODE);
        }
    }

    public static void logError(String message, StackTraceElement[] stackTrace) {
        StringBuilder text = new StringBuilder(message);
        for (StackTraceElement element : stackTrace) {
            text.append("\n\tat ").append(element);
        }
        Log.e("BluetoothPermissions", text.toString());
    }
}
