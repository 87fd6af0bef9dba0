/*
 * Two PublishSubjects, for InterpreterCommand events and Integer values; subscribers get only
 * later emissions.
 */
package app.obd.protocol;

import app.events.InterpreterCommand;
import io.reactivex.subjects.PublishSubject;

public final class DeviceSubjects {
    public final PublishSubject<InterpreterCommand> stateSubject = PublishSubject.create();
    public final PublishSubject<Integer> valueSubject = PublishSubject.create();
}
