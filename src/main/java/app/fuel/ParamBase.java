package app.fuel;

import app.decode.PidKey;
import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.events.ParameterEvent;
import app.obd.protocol.BaseInterpreter;
import app.obd.protocol.DeviceSubjects;
import waveform.ScopeWaveform;

import io.reactivex.Scheduler;

import java.util.EnumMap;

public abstract class ParamBase extends BaseInterpreter<ParameterEvent> {
    /**
     * parameters family
     */
    //this collection is never overwritten, only modified/cleaned up
    public volatile EnumMap<PidKey, ParamEntry> paramTable = new EnumMap<>(PidKey.class);

    public ParamBase(MarkerSource gate, ConnectionSource comms, DeviceSubjects subjects, Scheduler ui, Scheduler worker) {
        super(gate,comms,subjects,ui,worker);
        for (final PidKey key : PidKey.values()) {
            paramTable.put(key, new ParamEntry(key));
        }
    }

    public static final class ParamEntry {
        /**
         * Allocated only when {@link PidKey#sampled} is true.
         */
        public ScopeWaveform scaler;
        /**
         * Raw description frame received from the device; null until one arrives.
         */
        public byte[] description;
        /**
         * This is null for keys without a decoder until reset sets it to 0.
         */
        public Number value;
        /**
         * Whether the device reports this parameter as available.
         */
        public boolean present;

        public ParamEntry(PidKey key) {
            if (key.sampled) {
                scaler = new ScopeWaveform(Integer.toString(key.code.value));
            }
            if (key.decoder != null) {
                value = 0;
            }
        }
    }

    /**
     * Gets the byte size of param, taken from its description when one was received.
     *
     * @return byte size
     */
    public final int paramSize(PidKey key) {
        byte[] parsed = paramTable.get(key).description;
        if (parsed == null || parsed.length < 3) return key.size;
        final int pl = parsed[1];
        // Byte 1 is signed, so a set top bit yields an index of 248 or more.
        final int unit = (pl >> 4) & 0xFF;
        if (unit >= PidKey.SIZE_MULTIPLIERS.length) return key.size;
        return (short) (((pl & 0x1) << 8) | (parsed[2] & 0xFF))
                * PidKey.SIZE_MULTIPLIERS[unit];
    }

    /**
     * Gets the param value.
     *
     * @return The value.
     */
    public final Number paramValue(PidKey key) {
        return paramTable.get(key).value;
    }

    /**
     * Same as paramValue, as the screens ask it.
     */
    public final Number getValue(PidKey key) {
        return paramValue(key);
    }

    public final boolean isParamSet(PidKey key) {
        return paramTable.get(key).present;
    }
}
