package app.log;

import android.util.Log;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * Debug logging switched on for development builds (MainApplication sets {@link #enabled}).
 */
public final class DebugLog {
    public static boolean enabled;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    // The watcher LeakCanary has installed; the no-op build hands back a disabled one.
    public static RefWatcher refWatcher() {
        return LeakCanary.installedRefWatcher();
    }
}
