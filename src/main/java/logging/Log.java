package logging;

import app.log.DebugLog;

/**
 * Logger of the transport classes; writes only while {@link DebugLog#enabled} is set.
 */
public final class Log {
    public static void log(String tag, String msg) {
        DebugLog.log(tag, msg);
    }
}
