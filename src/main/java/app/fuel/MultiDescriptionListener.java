/*
 * Splits a batched description response into getParam() frames of 8 bytes each and stores each
 * frame whose first byte matches a PidKey code as that key's description. When the stream ends or
 * fails, checkDescriptions runs with multi=true, so keys still lacking a description are then
 * requested one by one.
 */
package app.fuel;

import app.device.Packet;
import app.decode.PidKey;
import app.obd.protocol.BaseInterpreter;

import java.nio.ByteBuffer;

/**
 * Handles the responses to batched parameter description requests.
 */
public final class MultiDescriptionListener extends BaseInterpreter.ResponseObserver {
    public final ParamSession owner;

    public MultiDescriptionListener(ParamSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPacket(Packet packet) {
        final ByteBuffer buf = ByteBuffer.wrap(packet.getPayload());
        for (int part = 0; part < packet.getParam(); part++) {
            try {
                final byte[] frame = new byte[8];
                buf.get(frame, 0, 8);
                byte code = frame[0];
                // find the parameter the description belongs to
                PidKey match = null;
                for (PidKey key : PidKey.values()) {
                    // Only the low byte of the code value is compared, matching the one-byte code
                    // at the start of the frame.
                    if ((byte) key.code.value == code) {
                        match = key;
                        break;
                    }
                }
                if (match != null) {
                    owner.paramTable.get(match).description = frame;
                }
            } catch (Exception ex) {
                // A payload shorter than the announced count of frames fails the read and lands
                // here; the controller is asked for state and the loop goes on.
                owner.controller.requestState();
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        ParamSession.checkDescriptions(owner, true);
        super.onError(t);
    }

    @Override
    public void onFinished() {
        ParamSession.checkDescriptions(owner, true);
    }
}
