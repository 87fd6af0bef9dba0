/*
 * Stores a float in hundredths as a big-endian short.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CentiShortCodecR implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            float value = (Float) obj;
            // Math.ceil rounds up: 1.234 becomes 123.4, then 124, which reads back as 1.24.
            short scaled = (short) Math.ceil(value * 100f);
            dos.writeShort(scaled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        // The two bytes are read as unsigned 16 bits, so results range from 0 to 655.35.
        int value = ((int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF);
        return 0.01f * value;
    }
}
