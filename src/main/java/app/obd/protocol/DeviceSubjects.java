package app.obd.protocol;

import app.events.InterpreterCommand;

/**
 * valueSubject carries string resource ids, as posted for an unsupported controller.
 */
public final class DeviceSubjects {
    public final d5.b_2<InterpreterCommand> stateSubject = new d5.b_2<>();
    public final d5.b_2<Integer> valueSubject = new d5.b_2<>();
}
