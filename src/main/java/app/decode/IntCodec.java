/*
 * Converts a setter's Integer to and from four big-endian bytes. ConfigKey uses it for the
 * four-byte timer settings.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class IntCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // obj must be an Integer. 300 becomes 00 00 01 2C.
            dos.writeInt((Integer) obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        // Absolute big-endian read of bytes 0..3. Extra bytes are ignored and fewer throw
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(data).getInt(0);
    }
}
