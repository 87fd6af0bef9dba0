/*
 * Stores a short as two big-endian bytes and reads it back signed with ByteBuffer.getShort.
 */
package app.decode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ShortBufferCodec implements Codec {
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
        // Bytes past the first two are ignored; fewer than two make the buffer throw
        // BufferUnderflowException.
        return ByteBuffer.wrap(data).getShort();
    }
}
