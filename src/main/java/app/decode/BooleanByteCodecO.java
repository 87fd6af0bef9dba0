/*
 * Maps a boolean to one byte, 1 or 0; only a first byte of exactly 1 decodes as true.
 */
package app.decode;

public final class BooleanByteCodecO implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        boolean flag = (boolean) obj;
        byte v = (byte) (flag ? 1 : 0);
        return new byte[]{v};
    }

    @Override
    public final Object deserialize(byte[] data) {
        return (data[0] & 0xFF) == 1;
    }
}
