/*
 * Requests runtime permissions on any platform level. On API 23 and later, an activity
 * implementing PermissionCompatDelegate first checks the request code, then the androidx
 * ActivityCompat makes the request. Below 23, a PermissionCheckRunnable is posted to the main
 * looper and reports current grant states instead.
 */
package app.compat;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

public final class ActivityCompat extends ContextCompat {
    public static final int DEFAULT_REQUEST_CODE = 0;

    public interface PermissionCompatDelegate {
        void validateRequestPermissionsRequestCode(int requestCode);
    }

    public interface RequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(int requestCode, Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity instanceof PermissionCompatDelegate) {
                ((PermissionCompatDelegate) activity).validateRequestPermissionsRequestCode(requestCode);
            }
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        // Below API 23 nothing is delivered unless the activity implements the callback, because
        // PermissionCheckRunnable casts the activity to that type.
        if (activity instanceof RequestPermissionsResultCallback) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PermissionCheckRunnable(requestCode, activity, permissions));
        }
    }
}
