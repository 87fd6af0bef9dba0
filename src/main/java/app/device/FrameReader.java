/*
 * Reassembles length-prefixed frames from a byte channel and hands each parsed Packet to the
 * subscriber of the request being served. readLoop reads chunks and skips input until the
 * protocol's marker byte appears. It then gathers the bytes in a 2048-byte buffer and calls
 * parseFrames after each chunk; each call decodes at most one frame. Both methods talk to the
 * sending side through the shared SessionState flags responseReceived, writePending, retryCount
 * and okReceived, which sendAndWait polls while it waits.
 */
package app.device;

import java.nio.ByteBuffer;
import java.util.Arrays;

import errors.BadFrameException;
import errors.ResendException;
import app.transport.ByteChannel;

public final class FrameReader {

    /**
     * Holds the frame being assembled, starting at the marker byte. parseFrames reads the header
     * straight from the backing array at index 0, so a frame must begin there.
     */
    public ByteBuffer buffer = ByteBuffer.allocate(2048);
    public final byte[] chunkBuf = new byte[2048];

    public SessionState state;
    public DeviceConnection connection;
    /**
     * False until a chunk containing the marker byte arrives. It is reset whenever the buffer is
     * thrown away, so reading picks up again at the next marker.
     */
    public boolean synced;

    public FrameReader(SessionState state, DeviceConnection connection) {
        this.state = state;
        this.connection = connection;
    }

    public final void readLoop(Request req) throws InterruptedException {
        synced = false;
        Thread.sleep(20);

        while (true) {
            ByteChannel port = connection.port;
            int bytesRead = port.read(chunkBuf);
            // A negative count from the channel is treated as an empty read.
            if (bytesRead < 0) bytesRead = 0;
            byte[] chunk = Arrays.copyOfRange(chunkBuf, 0, bytesRead);

            // While SerialSession reconfigures the link, frame parsing is paused. Only a six-byte
            // chunk with 0x4f and 0x4b at indexes 2 and 3 counts; it sets okReceived, and the
            // break then ends this loop.
            if (state.configuring) {
                if (chunk.length == 6 && chunk[2] == 0x4f && chunk[3] == 0x4b) {
                    state.okReceived = true;
                }
                if (state.okReceived) break;
                continue;
            }

            if (!synced) {
                if (!containsByte(chunk, connection.protocol.getMarker())) continue;
                synced = true;
            }

            // When a new frame starts, bytes before the marker are cut off so the header lands at
            // buffer index 0, and a chunk with no marker is dropped. Example: with marker M, chunk
            // {0x05, M, 0x00, 0x02} becomes {M, 0x00, 0x02}.
            if (buffer.position() == 0
                    && chunk.length > 1
                    && chunk[0] != connection.protocol.getMarker()) {
                int startIdx = -1;
                byte marker = connection.protocol.getMarker();
                for (int i = 0; i < chunk.length; i++) {
                    if (chunk[i] == marker) {
                        startIdx = i;
                        break;
                    }
                }
                if (startIdx < 0) continue;
                chunk = Arrays.copyOfRange(chunk, startIdx, chunk.length);
            }

            buffer.put(chunk);

            try {
                if (!parseFrames(req)) break;
                Thread.sleep(10);
            } catch (BadFrameException e) {
                // A corrupt frame throws away everything buffered and forces a resync. It also
                // marks a response as received, which releases sendAndWait, and puts the request
                // back on the queue to be sent again.
                buffer.clear();
                synced = false;
                state.responseReceived = true;
                connection.requestQueue.add(req);
            } catch (ResendException e) {
                // parseFrames has already set writePending, so sendAndWait writes the packet
                // again; only the partial data buffered here is dropped.
                buffer.clear();
            }
        }
    }

    public final boolean parseFrames(Request req) throws BadFrameException, ResendException {
        Packet packet = null;

        if (buffer.position() >= 4) {
            // Header bytes 2 and 3 hold a big-endian payload length, and the frame is that length
            // plus four header bytes. Example: 0x01, 0x2C gives 300, so 304 bytes must be buffered
            // before a Packet is built.
            int lenBytes = buffer.array()[2] << 8 & 65280 | buffer.array()[3] & 255;
            int frameSize = lenBytes + 4;
            // A frame longer than the buffer can never complete, so it is dropped as a bad frame.
            if (frameSize > buffer.capacity()) throw new BadFrameException();

            if (buffer.position() >= frameSize) {
                if (buffer.position() >= frameSize) {
                    packet = new Packet(
                            connection.protocol,
                            Arrays.copyOfRange(buffer.array(), 0, frameSize)
                    );
                    if (!packet.isChecksumValid()) {
                        throw new BadFrameException();
                    }
                }
            }
        }

        if (packet != null) {
            byte code = packet.getCommandCode();
            // Codes -16 to -9 are error replies and never reach the subscriber.
            if (code == -16 || code == -15 || code == -14 || code == -13 || code == -12 || code == -11 || code == -10 || code == -9) {
                byte errCode = packet.getCommandCode();
                // Four of these codes are retried by resending, and only for requests with no
                // timeout. retryCount starts at 0 in dispatch and is checked before it is
                // incremented, so counts 0 to 3 pass and at most four resends happen before the
                // error is accepted.
                if ((errCode == -11 || errCode == -10 || errCode == -14 || errCode == -12)
                        && state.retryCount <= 3) {
                    if (req.timeout == 0) {
                        state.retryCount++;
                        state.writePending = true;
                        throw new ResendException();
                    }
                }
                state.writePending = false;
            } else {
                state.writePending = false;
                req.subscriber.onNext(packet);
                // An untimed request with no queued packets completes with its first good packet.
                // A timed request stays open so the timer in SerialSession can send it again.
                if (((req.packets == null || req.packets.isEmpty()) && req.timeout == 0)) {
                    req.subscriber.onComplete();
                }
            }

            state.responseReceived = true;
            // With no queued packets left, the loop ends. Otherwise the buffer, including any
            // bytes after this frame, is cleared and the reader resyncs for the reply to the next
            // packet.
            if (req.packets == null || req.packets.isEmpty()) {
                return false;
            }
            buffer.clear();
            synced = false;
        }
        return true;
    }

    private boolean containsByte(byte[] data, byte target) {
        for (byte b : data) {
            if (b == target) return true;
        }
        return false;
    }
}
