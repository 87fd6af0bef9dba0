/*
 * Permission checks for the current process: 0 means granted, and a null context yields -1, which
 * every caller here treats as denied.
 */
package app.bluetooth2;

import android.content.Context;
import android.os.Process;

public final class PermissionUtils {
    public static int checkPermission(Context context, String permission) {
        return context != null ? context.checkPermission(permission, Process.myPid(), Process.myUid()) : -1;
    }

    public static boolean hasFineLocationPermission(Context context) {
        return checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }
}
