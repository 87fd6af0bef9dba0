/*
 * Stores a float times 6.67 in a big-endian short and reads it back, as unsigned, times 0.15.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScaledShortCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            float value = (Float) obj;
            // The product is a double, truncated toward zero: 10 gives 66.7, then 66, which reads
            // back as 9.9.
            short scaled = (short) (6.67 * value);
            dos.writeShort(scaled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        int value = ((int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF);
        return 0.15f * value;
    }
}
