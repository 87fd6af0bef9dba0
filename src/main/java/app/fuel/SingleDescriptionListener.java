/*
 * Stores the payload of each single description response as the description of the PidKey whose
 * code matches its first byte. On completion, checkDescriptions runs with multi=false, so any key
 * still missing triggers reset and a full restart; an error does the same directly.
 */
package app.fuel;

import app.decode.PidKey;
import app.device.Packet;
import app.obd.protocol.BaseInterpreter;

/**
 * Handles the responses to single parameter description requests.
 */
public final class SingleDescriptionListener extends BaseInterpreter.ResponseObserver {
    public final ParamSession owner;

    public SingleDescriptionListener(ParamSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPacket(Packet packet) {
        byte[] payload = packet.getPayload();
        if (payload == null || payload.length == 0) return;
        byte code = payload[0];
        // find the parameter the description belongs to
        PidKey match = null;
        for (PidKey key : PidKey.values()) {
            if ((byte) key.code.value == code) {
                match = key;
                break;
            }
        }
        if (match != null) {
            // The whole payload is kept, so paramSize reads the size from its bytes 1 and 2.
            owner.paramTable.get(match).description = packet.getPayload();
        }
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        owner.reset();
        owner.requestParamValues();
    }

    @Override
    public void onFinished() {
        ParamSession.checkDescriptions(owner, false);
    }
}
