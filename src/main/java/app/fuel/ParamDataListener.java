/*
 * Decodes each data response into paramTable values, but only when the payload length equals the
 * total that buildParamMask computed. Fields are read in changedParams order from one buffer: each
 * key either decodes its value or has its bytes skipped, and each sampled key then appends a
 * scaled sample to its waveform. Every packet, parsed or not, ends with EVENT_NEW_DATA.
 */
package app.fuel;

import android.util.Log;

import app.decode.PidKey;
import app.device.Packet;
import app.events.ParameterEvent;
import app.log.DebugLog;
import app.obd.protocol.BaseInterpreter;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Parses the parameter values that arrive in a data response.
 */
public final class ParamDataListener extends BaseInterpreter.ResponseObserver {
    public final ParamSession owner;

    public ParamDataListener(ParamSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPacket(Packet packet) {
        if (packet.getPayload().length == owner.state.totalLength) {
            final PidKey[] params = owner.changedParams;
            packet.getPayload();
            ByteBuffer buf = ByteBuffer.wrap(packet.getPayload());
            for (PidKey key : params) {
                try {
                    // If the received description gives a different size, the field is skipped
                    // using that size instead of being decoded.
                    if (key.size != owner.paramSize(key)) {
                        buf.position(buf.position() + owner.paramSize(key));
                        continue;
                    }
                    if (key.decoder != null) {
                        owner.paramTable.get(key).value = key.decoder.read(buf);
                    } else {
                        if (owner.paramTable.get(key).present) {
                            if (key != PidKey.PID_WSPIERANE_PIDY) {
                                buf.position(buf.position() + owner.paramSize(key));
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException | IllegalArgumentException | BufferUnderflowException e) {
                    // A short buffer is only logged, and the loop moves on to the next key.
                    if (DebugLog.enabled) Log.w("Params", "Out of boundary".toString());
                }
                // value will be added to scaler only if it is parameter
                if (key.sampled) {
                    owner.paramTable.get(key).scaler.addSample(owner.paramTable.get(key).value.floatValue() * key.scale + key.offset);
                }
            }
        }
        owner.emitStatus(ParameterEvent.EVENT_NEW_DATA);
    }
}
