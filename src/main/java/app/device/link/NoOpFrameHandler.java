/*
 * Response observer that receives each decoded packet and discards it, with no processing or side
 * effects.
 */
package app.device.link;

import app.device.Packet;
import app.obd.protocol.BaseInterpreter;

public final class NoOpFrameHandler extends BaseInterpreter.ResponseObserver {
    @Override
    public final void onResponse(Packet frame) {
        // intentionally empty
    }
}
