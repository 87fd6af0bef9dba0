/*
 * Posted by ActivityCompat below API 23, it reports each requested permission's current state to
 * the activity's RequestPermissionsResultCallback without prompting the user.
 */
package app.compat;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class PermissionCheckRunnable implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;

    public PermissionCheckRunnable(int requestCode, Activity activity, String[] permissions) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        int[] grantResults = new int[this.permissions.length];
        PackageManager packageManager = this.activity.getPackageManager();
        String packageName = this.activity.getPackageName();
        int length = this.permissions.length;
        for (int index = 0; index < length; index++) {
            // Each result is PERMISSION_GRANTED or PERMISSION_DENIED and sits at the same index as
            // its permission.
            grantResults[index] = packageManager.checkPermission(this.permissions[index], packageName);
        }
        ((ActivityCompat.RequestPermissionsResultCallback) this.activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
