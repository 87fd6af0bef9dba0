/*
 * Stores a float in steps of 0.005 as a big-endian short, multiplying by 200 on write.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HalfCentiShortCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            float value = (Float) obj;
            // The product is truncated: 1.234 × 200 = 246.8 becomes 246, which reads back as 1.23.
            short scaled = (short) (value * 200f);
            dos.writeShort(scaled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        // The bytes are read as unsigned 16 bits, giving results from 0 to 327.675.
        int value = ((int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF);
        return 0.005f * value;
    }
}
