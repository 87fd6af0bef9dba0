/*
 * Encodes an IndexPair as six big-endian bytes, a four-byte int then a two-byte short, and reads
 * them back in the same order.
 */
package app.decode;

import codec.PayloadFactory.IndexPair;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class IntShortPairCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Needs at least six bytes; a shorter array makes the buffer throw
        // BufferUnderflowException.
        int first = buf.getInt();
        short second = buf.getShort();

        return new IndexPair(first, second);
    }

    @Override
    public final byte[] serialize(Object obj) {
        IndexPair pair = (IndexPair) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeInt(pair.first);
            // Only the low 16 bits of second are kept, so 70000 is written as 4464.
            dos.writeShort((short) pair.second);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
