/*
 * Declares JNI entry points into native code. CreateTParams returns a long handle that every other
 * method except getCode takes. LoadFrame takes frame bytes, and the indexed getters take an index
 * together with that handle.
 */
package com.mirerio.dte.ugic;

@SuppressWarnings({"JniMissingFunction", "unused"})
public class NativeMethods{
    public static native long CreateTParams();

    public static native void DeleteTParams(long tparam);

    public static native int LoadFrame(byte[] framdata_, long tparam);

    public static native String GetDescription(int idx, long tparam);
    public static native String GetValue(int idx, long tparam);

    public static native int GetCount(long tparam);

    public static native double GetValueDouble(int idx, long tparam);
    public static native double GetValueDoubleForOsc(int idx, long tparam);
    public static native String GetPidHex(int idx, long tparam);

    public static native String getCode(short code);
}
