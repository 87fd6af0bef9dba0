/*
 * Decodes OBD data frames by loading each payload into the native decoder addressed by the
 * controller's devicePointer. It then copies up to seven decoded PIDs into the shared pidValues
 * map and emits OBD_DATA_RECEIVED. Every entry's updated flag is cleared first and set again only
 * for PIDs found in the frame, so afterwards updated marks exactly the PIDs that frame carried;
 * onError clears all flags. Nothing happens while devicePointer is null, and frames the decoder
 * rejects or that report more than seven PIDs are dropped.
 */
package app.obd;

import com.mirerio.dte.ugic.NativeMethods;

import app.decode.ObdPid;
import app.device.Packet;
import app.events.ObdEvent;
import app.obd.protocol.BaseInterpreter;
import kotlin.jvm.internal.Intrinsics;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public final class ObdDataFrameHandler  extends BaseInterpreter.ResponseObserver {
    public final ObdController connection;

    @Override
    public final void onResponse(Packet packet) {
        Intrinsics.checkNotNullParameter(packet, "frame");
        packet.getPayload();

        byte[] frame = packet.getPayload();
        Long devicePointer = connection.devicePointer;
        if (devicePointer != null) {
            long pointer = devicePointer;
            int result = NativeMethods.LoadFrame(frame, pointer);

            // A nonzero LoadFrame result or a count above seven skips the frame without touching
            // any flags or values, so the previous values stay in place.
            if (result == 0 && NativeMethods.GetCount(pointer) <= 7) {
                EnumMap<ObdPid, ObdSession.PidData>   dataMap = connection.pidValues;
                Iterator<Map.Entry<ObdPid, ObdSession.PidData>> iterator = dataMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    iterator.next().getValue().updated = false;
                }

                int count = 7;
                if (NativeMethods.GetCount(pointer) <= 7) {
                    count = NativeMethods.GetCount(pointer);
                }

                for (int i = 0; i < count; i++) {
                    String hexPid = NativeMethods.GetPidHex(i, pointer);
                    // Whitespace is removed before pairs of hex digits are parsed, so "0C 1A"
                    // yields the bytes 0x0C and 0x1A.
                    hexPid = hexPid.replaceAll("\\s+", "");
                    int len = hexPid.length();
                    byte[] data = new byte[len / 2];
                    for (int j = 0; j < len; j += 2) {
                        data[j / 2] = (byte) ((Character.digit(hexPid.charAt(j), 16) << 4) +
                                Character.digit(hexPid.charAt(j + 1), 16));
                    }

                    // The first decoded byte is the PID code. A code missing from BY_CODE gives a
                    // null key, which the EnumMap lookups below answer with null, so that PID is
                    // skipped.
                    byte code = data[0];
                    ObdPid obdPid = ObdPid.BY_CODE.get(code);
                    ObdSession.PidData pidData = dataMap.get(obdPid);
                    if (pidData != null) {
                        pidData.updated = true;
                    }

                    pidData = dataMap.get(obdPid);
                    if (pidData != null) {
                        String hexValue = NativeMethods.GetValue(i, pointer);
                        Intrinsics.checkNotNullExpressionValue(hexValue, "GetValue(i, pointer)");

                        pidData.stringValue = hexValue;
                    }

                    pidData = dataMap.get(obdPid);
                    if (pidData != null) {
                        // numericValue takes GetValueDoubleForOsc; the value returned by
                        // GetValueDouble below is not stored.
                        double doubleValue = NativeMethods.GetValueDoubleForOsc(i, pointer);
                        pidData.numericValue = doubleValue;
                    }

                    pidData = dataMap.get(obdPid);
                    if (pidData != null) {
                        NativeMethods.GetValueDouble(i, pointer);
                    }

                    pidData = dataMap.get(obdPid);
                    if (pidData != null) {
                        String description = NativeMethods.GetDescription(i, pointer);
                        Intrinsics.checkNotNullExpressionValue(description, "GetDescription(i, pointer)");

                        pidData.description = description;
                    }
                }
                // Emitted once for each accepted frame after all its PIDs are stored, including a
                // frame whose count is zero.
                connection.emitStatus(ObdEvent.OBD_DATA_RECEIVED);
            }
        }
    }

    @Override
    public final void onError(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "e");
        // A failed request leaves the stored values as they were but marks none of them as
        // updated.
        Iterator<Map.Entry<ObdPid, ObdSession.PidData>> iterator = connection.pidValues.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().updated = false;
        }
    }

    public ObdDataFrameHandler(ObdController controller) {
        super();
        this.connection = controller;
    }
}
