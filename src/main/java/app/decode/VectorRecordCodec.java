/*
 * Encodes a FloatRange as seven bytes: min and max times 200 as big-endian shorts, step as a
 * short, and a boolean byte.
 */
package app.decode;

import util.MathUtil;
import codec.PayloadFactory.FloatRange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class VectorRecordCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // The signed shorts are scaled by 0.005 and passed to MathUtil.clampMin with 1; for
        // example, 500 gives 2.5.
        float min = MathUtil.clampMin(1, buf.getShort() * 0.005f);
        float max = MathUtil.clampMin(1, buf.getShort() * 0.005f);
        short count = buf.getShort();
        // Only a final byte of exactly 1 is true.
        boolean enabled = buf.get() == 1;

        return new FloatRange(min, max, count, enabled);
    }

    @Override
    public final byte[] serialize(Object obj) {
        FloatRange block = (FloatRange) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // The product is truncated: 2.504 × 200 = 500.8 is written as 500.
            dos.writeShort((short) (block.min * 200f));
            dos.writeShort((short) (block.max * 200f));
            dos.writeShort((short) block.step);
            dos.writeBoolean(block.enabled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
