/*
 * Reply handler for the config command that FirmwareCheckHandler sends. Whatever the reply
 * contains, it asks the controller for the active PIDs again.
 */
package app.obd;

import app.device.Packet;
import app.obd.protocol.BaseInterpreter;
import kotlin.jvm.internal.Intrinsics;

public final class ResetHandler extends BaseInterpreter.ResponseObserver {
    public final ObdController connection;

    @Override
    public final void onResponse(Packet packet) {
        Intrinsics.checkNotNullParameter(packet, "frame");
        connection.requestActivePids();
    }

    public ResetHandler(ObdController controller) {
        super();
        this.connection = controller;
    }
}
