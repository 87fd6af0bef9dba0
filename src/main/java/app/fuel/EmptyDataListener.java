/*
 * Response observer whose packet handler discards every packet without taking any action.
 */
package app.fuel;

import app.device.Packet;
import app.obd.protocol.BaseInterpreter;

public final class EmptyDataListener extends BaseInterpreter.ResponseObserver {
    @Override
    public void onPacket(Packet packet) {
    }
}
