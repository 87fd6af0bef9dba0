/*
 * Sends a request's packets over the byte channel and blocks until the reader thread signals a
 * reply through the shared SessionState. dispatch clears the session flags, then sends either the
 * single packet or each queued packet in turn through sendAndWait. sendAndWait writes the packet
 * again on a pass count or when the reader sets writePending. On timeout it may reconfigure a
 * Bluetooth link once before failing. A ResendException from sendAndWait makes dispatch put the
 * request back on the connection's queue.
 */
package app.device;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.bluetooth3.AndroidBluetoothSocket;
import errors.ResendException;
import io.reactivex.Observable;
import app.transport.ByteChannel;

public final class SerialSession {

    public SessionState state;
    public DeviceConnection connection;

    public SerialSession(SessionState state, DeviceConnection connection) {
        this.state = state;
        this.connection = connection;
    }

    public final void dispatch(Request req, SessionState sess, ByteChannel port)
            throws InterruptedException, TimeoutException {
        // Every flag is reset before the first write. This way retryCount counts resends of this
        // request only, and a leftover configuring or okReceived flag from an earlier
        // reconfiguration is cleared.
        sess.pending = req;
        sess.responseReceived = false;
        sess.configuring = false;
        sess.okReceived = false;
        sess.writePending = false;
        sess.retryCount = 0;

        try {
            if (req.packet != null) {
                if (req.timeout != 0) {
                    if (!req.done) {
                        // Start a timer that fires once the request's timeout has passed
                        // On expiry the request goes back into the queue while connected and
                        // not done, so a timed request repeats until its stream ends.
                        Observable<Long> timer = Observable.timer(req.timeout, TimeUnit.MILLISECONDS);
                        RequestEnqueuer onTimeout = new RequestEnqueuer(connection, req);
                        ResponseDecoder onError = new ResponseDecoder(1);
                        timer.subscribe(onTimeout, onError);
                    }
                }
                sendAndWait(req.packet, sess, port);
            } else if (req.packets != null) {
                // Each packet is removed before it is sent, so req.packets shrinks as the exchange
                // goes on; FrameReader checks whether it is empty to decide when to stop reading.
                while (!req.packets.isEmpty()) {
                    Packet next = req.packets.remove();
                    sendAndWait(next, sess, port);
                }
            }
        } catch (ResendException e) {
            connection.requestQueue.add(req);
        }
    }

    public final void sendAndWait(Packet packet, SessionState sess, ByteChannel port)
            throws InterruptedException, TimeoutException, ResendException {

        // These limits count loop passes, not milliseconds, and each pass sleeps at least 5 ms. So
        // 1200 passes last at least about 6 seconds, 10000 at least about 50, and 2500 while
        // configuring at least about 12.5.
        int timeoutMs = packet.type.isLongRunning() ? 10000 : 1200;
        if (sess.configuring) timeoutMs = 2500;

        sess.responseReceived = false;
        port.write(packet.getRawBytes());

        int elapsed = 0;
        int stepMs = 0;

        while (sess.running.get() && !sess.responseReceived) {
            // After more than 500 passes (at least about 2.5 s) without a reply, the packet is
            // written again unless its type is long-running.
            if (stepMs > 500) {
                if (!packet.type.isLongRunning()) {
                    port.write(packet.getRawBytes());
                }
                stepMs = 0;
            }

            if (elapsed > timeoutMs) {
                boolean recovered = false;
                // Recovery is tried only while the link reports connected but not ready. Setting
                // ready first makes this a single attempt per connection.
                if (connection.stateSubject.getValue() == ConnectionState.STATE_CONNECTED
                        && !connection.ready) {
                    ByteChannel link = connection.port;
                    if (link instanceof AndroidBluetoothSocket) {
                        // Try once to reconfigure the Bluetooth link with AT commands before giving up
                        connection.ready = true;
                        // Setting configuring switches FrameReader to watching for the
                        // acknowledgement chunk. The 1000-pass loop then waits at least about one
                        // second for okReceived.
                        byte[] bang = new byte[]{0x21};
                        sess.okReceived = false;
                        sess.configuring = true;
                        try {
                            Thread.sleep(200);
                            link.write(bang);
                            Thread.sleep(500);
                            link.write(bang);
                            Thread.sleep(500);
                            link.write(bang);
                            int k = 0;
                            while (k < 1000) {
                                Thread.sleep(1);
                                k++;
                                if (sess.okReceived) break;
                            }
                            if (sess.okReceived) {
                                Thread.sleep(10);
                                link.write("ATS520=57600\r".getBytes());
                                Thread.sleep(10);
                                link.write("ATO\r".getBytes());
                                sess.configuring = false;
                                Thread.sleep(200);
                                recovered = true;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Without a successful reconfiguration the wait fails with TimeoutException; after
                // one, ResendException makes dispatch requeue the request.
                if (!recovered) throw new TimeoutException();
                throw new ResendException();
            }

            // FrameReader sets this when a retryable error code arrives, so the packet is written
            // again at once instead of waiting for the pass count.
            if (sess.writePending) {
                port.write(packet.getRawBytes());
                sess.writePending = false;
            }

            Thread.sleep(5);
            elapsed++;
            stepMs++;
        }
    }
}
