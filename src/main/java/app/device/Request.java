package app.device;

import java.util.Queue;

import app.frame.CommandFrame;
import io.reactivex.ObservableEmitter;

/**
 * Represents a request to send data to the device.
 * 
 * Contains the packet(s), the priority, a timeout value
 * and the reactive stream subscriber for response handling.
 */
public final class Request {
    /** The packet(s) to send */
    public Packet packet;
    /**
     * Set only by the queued constructor; the single-packet constructor leaves it null.
     */
    public Queue<Packet> packets;

    /** Priority of the request (higher = more urgent) */
    public CommandFrame priority;

    /**
     * Always 0 for queued-packet requests.
     */
    public int timeout;

    /** Reactive stream subscriber for response */
    public ObservableEmitter<Packet> subscriber;

    /** Flag set by CompletionMarker */
    public boolean done;

    /**
     * Single packet request constructor.
     */
    public Request(Packet packet, CommandFrame priority, int timeout) {
        // Defaults are assigned and then overwritten by the arguments, so a null priority stays
        // null.
        this.packet = null;
        this.priority = new CommandFrame(0);
        this.timeout = 0;
        this.done = false;
        this.packet = packet;
        this.priority = priority;
        this.timeout = timeout;
    }

    /**
     * Queued packet request constructor.
     */
    public Request(Queue packets, CommandFrame priority) {
        this.packets = null;
        this.priority = new CommandFrame(0);
        this.timeout = 0;
        this.done = false;
        this.packets = packets;
        this.priority = priority;
        this.timeout = 0;
    }
}
