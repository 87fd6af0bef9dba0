/*
 * Flags shared between the thread that writes requests and the thread running FrameReader. They
 * are volatile so each side sees the other's updates while polling.
 */
package app.device;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionState {

    public ConnectHandler listener;

    public volatile Request pending;
    public volatile boolean responseReceived;
    public volatile boolean okReceived;
    public volatile boolean configuring;
    public volatile boolean writePending;
    public volatile short retryCount;

    public final AtomicBoolean running = new AtomicBoolean(true);
}
