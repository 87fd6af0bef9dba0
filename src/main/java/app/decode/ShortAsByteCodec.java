/*
 * Writes a short's low byte and reads it back as an unsigned short in the range 0..255.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortAsByteCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // writeByte keeps the low eight bits, so 300 is written as 44, and −1 as 0xFF, which
            // reads back as 255.
            dos.writeByte((Short) obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        return (short) (data[0] & 0xFF);
    }
}
