/*
 * Handles the reply that carries the device's active-PID bitmap. The payload is unpacked LSB first
 * and stored as the controller's active PIDs. In temporary config mode, the handler emits an
 * incompatible-firmware status when no PIDs are active. If an OBD config also exists, it sends a
 * one-byte command, and ResetHandler turns the reply into a new active-PID request.
 */
package app.obd;

import app.bluetooth2.ByteUtils;
import app.decode.Command;
import app.device.MarkerSource;
import app.device.Packet;
import app.events.DeviceStateEvent;
import app.obd.protocol.BaseInterpreter;
import kotlin.jvm.internal.Intrinsics;

import java.util.BitSet;

public final class FirmwareCheckHandler extends BaseInterpreter.ResponseObserver {
    public final ObdController connection;

    @Override
    public final void onResponse(Packet packet) {
        Intrinsics.checkNotNullParameter(packet, "frame");
        BitSet set = ByteUtils.bytesToBitSetLsbFirst(packet.getPayload());

        ObdController controller = this.connection;
        controller.setActivePids(set);
        boolean pidsActive = controller.arePidsActive();
        boolean configMode = controller.getTemporaryConfigMode();
        // configMode is read once, before any status is emitted, and both checks below use that
        // same value.
        if (!pidsActive && configMode) {
            controller.getInitInterpreter().emitStatus(DeviceStateEvent.INCOMPATIBLE_FIRMWARE);
        }
        if (controller.hasObdConfig() && configMode) {
            Command command = Command.POLECENIE_TYMCZASOWY_KONFIG_OBD;
            byte[] payload = new byte[]{2};
            MarkerSource source = controller.connection;
            controller.sendRequest(new Packet(source, command, (byte) 1, payload)).subscribe(new ResetHandler(controller));
        }
    }

    public FirmwareCheckHandler(ObdController controller) {
        super();
        this.connection = controller;
    }
}
