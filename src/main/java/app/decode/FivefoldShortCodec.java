/*
 * Stores a float divided by five as a big-endian short, so decoded values are multiples of 5.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FivefoldShortCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            float value = (Float) obj;
            // The product is truncated toward zero: 27 becomes 5.4, then 5, which reads back as
            // 25.
            short scaled = (short) (value * 0.2f);
            dos.writeShort(scaled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        // The bytes are read unsigned, so results reach at most 65535 × 5 = 327675.
        int value = ((int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF);
        return 5f * value;
    }
}
