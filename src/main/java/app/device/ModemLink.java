/*
 * Sets the rules for sending one packet or a queue of packets with a CommandFrame priority, with
 * replies as an Observable of Packet, plus observables of ConnectionState.
 */
package app.device;

import java.util.Queue;

import app.frame.CommandFrame;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public interface ModemLink {
    Observable<Packet> sendFrame(Packet packet, CommandFrame priority, int timeout);

    Observable<Packet> sendFrames(Queue<Packet> packets, CommandFrame priority);

    BehaviorSubject<ConnectionState> getStateSubject();

    Observable<ConnectionState> observeState();

    Observable<ConnectionState> observeConnectionStatus();
}
