/*
 * Decodes a response packet into a LevelIndicatorController. It reads a length byte and copies the
 * payload that follows the header. It then turns a two-byte slot mask into dirtyFlags, fills
 * sensorData slot by slot and notifies the controller. A packet with fewer than two payload bytes
 * resets the controller instead.
 */
package app.device.link;

import app.bluetooth2.ByteUtils;
import app.device.Packet;
import app.obd.protocol.BaseInterpreter;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class PidFrameParser extends BaseInterpreter.ResponseObserver {
    public final LevelIndicatorController target;

    @Override
    public final void onResponse(Packet frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        ByteBuffer wrap = ByteBuffer.wrap(frame.getPayload());
        Intrinsics.checkNotNullExpressionValue(wrap, "wrap(bytes)");
        // byte 1 holds the payload length, the payload itself starts at byte 4
        int declaredLength = wrap.capacity() > 1 ? wrap.get(1) & 0xFF : 0;
        // The declared length is clamped to the bytes actually present after the four-byte header.
        // A declared length of 10 in an 8-byte packet yields 4 bytes, and a packet of four bytes
        // or fewer yields an empty array.
        byte[] raw = new byte[Math.min(declaredLength, Math.max(0, wrap.capacity() - 4))];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = wrap.get(i + 4);
        }
        int byteCount = raw.length;
        LevelIndicatorController target = this.target;
        if (1 < byteCount) {
            // the first two payload bytes mark which of the 16 slots follow
            target.dirtyFlags = ByteUtils.bytesToBitSetLsbFirst(ArraysKt.toByteArray(new Byte[]{raw[0], raw[1]}));
            int index = 0;
            for (int position = 0; position <= 15; position++) {
                // A slot is zeroed when its flag is clear or when its value would sit at or past
                // the end of raw. Values start at raw[2], after the mask, and slot 10 needs room
                // up to raw[index + 4].
                if (!target.dirtyFlags.get(position) || index + (10 == position ? 4 : 2) >= raw.length) {
                    target.sensorData[position] = 0;
                } else {
                    if (10 == position) {
                        // slot 10 spans three consecutive bytes
                        byte[] buf = target.sensorData;
                        buf[position] = raw[index + 2];
                        index++;
                        // Advancing position here means the loop never visits slots 11 and 12 on
                        // their own, so their own flags are never checked; they receive the second
                        // and third bytes of slot 10.
                        position++;
                        buf[position] = raw[index + 2];
                        index++;
                        position++;
                        buf[position] = raw[index + 2];
                    } else {
                        target.sensorData[position] = raw[index + 2];
                    }
                    index++;
                }
            }
        } else {
            target.reset();
        }
        // Listeners are notified in both branches, including after a reset.
        target.notifyDataChanged();
    }

    public PidFrameParser(LevelIndicatorController controller) {
        super();
        this.target = controller;
    }
}
