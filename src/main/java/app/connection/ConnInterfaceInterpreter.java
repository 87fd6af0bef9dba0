package app.connection;

import app.events.ProgrammerEvent;
import io.reactivex.subjects.PublishSubject;

/**
 * State of the connection interface shared with the main screen: the password for the
 * connection, and the interface's events (a password request among them). DeviceController holds
 * it: it sends the password to a controller that lists the password command, and raises
 * REQUEST_PASSWORD when the controller refuses it.
 */
public final class ConnInterfaceInterpreter {

    /**
     * Interface events; REQUEST_PASSWORD makes the main screen ask the user for the password.
     */
    public final PublishSubject<ProgrammerEvent> updates = PublishSubject.create();

    /**
     * The password entered for the connection; empty until the user enters one.
     */
    public String password = "";

}
