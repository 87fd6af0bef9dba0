package app.obd;

import app.device.Packet;
import app.obd.protocol.BaseInterpreter;
import app.util.NullChecks;

public final class ResetHandler extends BaseInterpreter.ResponseObserver {
    public final ObdController connection;

    @Override
    public final void onResponse(Packet packet) {
        NullChecks.checkParameter("frame", packet);
        connection.requestActivePids();
    }

    public ResetHandler(ObdController controller) {
        super();
        this.connection = controller;
    }
}
