package app.obd.protocol;

import app.bluetooth2.ByteUtils;
import app.device.Packet;
import app.events.InterpreterCommand;

public final class BitSetDefaultsObserver extends BaseInterpreter.ResponseObserver {

    public final DeviceController interpreter;

    public BitSetDefaultsObserver(final DeviceController interpreter) {
        this.interpreter = interpreter;
    }

    @Override
    public final void onResponse(final Packet inputData) {
        // The flags are stored before markInitialized and GET_DEFAULTS, so handlers of either
        // event see the new bits.
        interpreter.pendingFlags = ByteUtils.bytesToBitSetLsbFirst(inputData.getPayload());
        interpreter.markInitialized();
        interpreter.eventSource.stateSubject.onNext(InterpreterCommand.GET_DEFAULTS);
    }
}
