/*
 * Returns the buffer's whole backing array, ignoring position and limit, and wraps incoming arrays
 * without copying them.
 */
package app.decode;

import java.nio.ByteBuffer;

public final class ByteBufferCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ByteBuffer buf = (ByteBuffer) obj;
        return buf.array();
    }

    @Override
    public final Object deserialize(byte[] data) {
        return ByteBuffer.wrap(data);
    }
}
