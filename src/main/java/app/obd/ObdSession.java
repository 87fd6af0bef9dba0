/*
 * Base class for the OBD controller. It holds one PidData for every ObdPid in an EnumMap filled by
 * the constructor, so lookups by any ObdPid find an entry. It also holds the native decoder
 * pointer, which ObdDataFrameHandler needs before it decodes anything. The constructor also tries
 * to load the native library and ignores any failure.
 */
package app.obd;

import app.decode.ObdPid;
import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.events.ObdEvent;
import app.obd.protocol.BaseInterpreter;
import app.obd.protocol.DeviceSubjects;
import io.reactivex.Scheduler;
import kotlin.jvm.internal.Intrinsics;

import waveform.ScopeWaveform;

import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;

public abstract class ObdSession extends BaseInterpreter<ObdEvent> {
    public Long devicePointer;
    public final EnumMap<ObdPid, PidData> pidValues = new EnumMap<ObdPid, PidData>(ObdPid.class);

    public final BitSet supportedPids() {
        BitSet bitSet;
        EnumMap<ObdPid, PidData> pids = this.pidValues;
        // Bits are indexed by each PID's code, not by its position in the map, so the set can be
        // longer than the map's size; the argument is only an initial capacity.
        bitSet = new BitSet(pids.size());
        for (Map.Entry<ObdPid, PidData> entry : pids.entrySet()) {
            bitSet.set(entry.getKey().code, entry.getValue().supported);
        }
        return bitSet;
    }

    public static final class PidData {
        public double numericValue;
        public boolean enabled;
        public boolean supported;
        public boolean updated;
        public String stringValue = "";
        public String description = "";
        public final ScopeWaveform info;

        public PidData(ObdPid obdPid) {
            Intrinsics.checkNotNullParameter(obdPid, "pid");
            // Each PID gets a waveform named "obd" followed by its numeric code; for example code
            // 12 gives "obd12".
            this.info = new ScopeWaveform("obd" + (int) obdPid.code);
        }
    }

    public ObdSession(MarkerSource markerSource, ConnectionSource connectionSource, DeviceSubjects deviceSubjects, Scheduler subscribeScheduler, Scheduler observeScheduler) {
        super(markerSource, connectionSource, deviceSubjects, subscribeScheduler, observeScheduler);

        for (ObdPid obdPid : ObdPid.values()) {
            this.pidValues.put(obdPid, new PidData(obdPid));
        }

        // A failed load is swallowed, so the session is still built; any native call made later
        // then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("UgicLib");
        } catch (Exception | UnsatisfiedLinkError unused) {
        }
    }
}
