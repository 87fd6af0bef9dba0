/*
 * Null-safe equality: true when both references are the same or a.equals(b), false when only a is
 * null.
 */
package app.util;

import android.os.Build;

public final class ObjectsCompat {

    public static boolean objectsEqual(Object a, Object b) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? (a == b) || (a != null && a.equals(b)) : (a == b) || (a != null && a.equals(b));
    }

}
