package app.decode;

public final class RawByteCodecU1 implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        return new byte[]{(Byte) obj};
    }

    @Override
    public final Object deserialize(byte[] data) {
        // Masking then casting back to byte keeps the sign, so 0xFF reads as -1.
        return (byte) (data[0] & 0xFF);
    }
}
