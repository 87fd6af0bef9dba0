/*
 * Stores a short as round(value × 1.28) + 128 in a big-endian short, and inverts that on read.
 */
package app.decode;

import util.MathUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class OffsetShortCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            short value = (Short) obj;
            // Scaled by 1.28, rounded, then offset by 128. For example 50 gives 64 + 128 = 192.
            float scaled = 1.28f * value;
            // Math.round on a float returns an int, so the 128 is added in int arithmetic before
            // the narrowing cast.
            int offset = Math.round(scaled) + 128;
            short packed = (short) offset;
            dos.writeShort(packed);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        int raw = ByteBuffer.wrap(data).getShort();
        int shifted = raw - 128;
        // Example: 192 − 128 = 64, and 64 / 1.28 = 50.0.
        float scaled = shifted / 1.28f;
        // The scaled value goes through MathUtil.clampMin with 0 before it is rounded back to a
        // short.
        float clamped = MathUtil.clampMin(0, scaled);
        return (short) Math.round(clamped);
    }
}
