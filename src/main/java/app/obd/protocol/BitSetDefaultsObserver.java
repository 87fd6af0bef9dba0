package app.obd.protocol;

import java.nio.charset.StandardCharsets;

import app.bluetooth2.ByteUtils;
import app.decode.Command;
import app.device.Packet;
import app.device.ResponseDecoder;
import app.events.InterpreterCommand;
import app.events.ProgrammerEvent;

public final class BitSetDefaultsObserver extends BaseInterpreter.ResponseObserver {

    public final DeviceController interpreter;

    public BitSetDefaultsObserver(final DeviceController interpreter) {
        this.interpreter = interpreter;
    }

    @Override
    public final void onResponse(final Packet inputData) {
        // The reply to the password: a first byte of 0 accepts it and the session goes on. Any
        // other refuses it: the link is ended first, then the user is asked for the password,
        // which the next connection sends.
        if (inputData.getCommandCode() == Command.POLECENIE_HASLA.code) {
            if ((Boolean) new ResponseDecoder(3).apply(inputData)) {
                interpreter.markInitialized();
                interpreter.eventSource.stateSubject.onNext(InterpreterCommand.GET_DEFAULTS);
            } else {
                interpreter.requestState().subscribe();
                interpreter.connInterface.updates.onNext(ProgrammerEvent.REQUEST_PASSWORD);
            }
            return;
        }
        // The flags are stored before markInitialized and GET_DEFAULTS, so handlers of either
        // event see the new bits.
        interpreter.pendingFlags = ByteUtils.bytesToBitSetLsbFirst(inputData.getPayload());
        // A controller that lists the password command gets the stored password first, and its
        // reply comes back to this observer.
        if (interpreter.pendingFlags.get(Command.POLECENIE_HASLA.code)) {
            interpreter.sendRequest(new Packet(interpreter.connection, Command.POLECENIE_HASLA, (byte) 0,
                    interpreter.connInterface.password.getBytes(StandardCharsets.US_ASCII)))
                    .subscribe(new BitSetDefaultsObserver(interpreter));
            return;
        }
        interpreter.markInitialized();
        interpreter.eventSource.stateSubject.onNext(InterpreterCommand.GET_DEFAULTS);
    }
}
