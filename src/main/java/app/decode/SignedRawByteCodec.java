/*
 * Writes a Byte as one byte and returns the first byte with its sign intact.
 */
package app.decode;

public final class SignedRawByteCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        return new byte[]{(Byte) obj};
    }

    @Override
    public final Object deserialize(byte[] data) {
        return data[0];
    }
}
