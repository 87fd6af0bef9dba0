/*
 * Stores a boolean as a big-endian short, 1 or 0, and reads it back from the first two bytes.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BooleanShortCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        int v = (Boolean) obj ? 1 : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeShort((short) v);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        int value = ((int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF);
        // The result is true only for bytes 0x00 0x01; any other pair, such as 0x01 0x00 (256), is
        // false.
        return value == 1;
    }
}
