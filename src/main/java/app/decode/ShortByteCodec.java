/*
 * Writes a short's low byte and reads back the first byte as an unsigned short in the range
 * 0..255.
 */
package app.decode;

public final class ShortByteCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        return new byte[]{(byte) ((short) obj)};
    }

    @Override
    public final Object deserialize(byte[] data) {
        return (short) (data[0] & 0xFF);
    }
}
