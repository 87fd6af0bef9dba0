/*
 * Converts a Short to and from two big-endian bytes.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BigEndianShortCodecG implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeShort((Short) obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        // The high byte is masked to 0xFF00 and OR'd with the unsigned low byte. For bytes 0xFF
        // 0xFE this gives 0xFFFE, which the short cast turns into -2.
        int value = ((int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF);
        return (short) value;
    }
}
