/*
 * Stores a float times 200 in one truncated byte, and reads the unsigned byte times 0.005; for
 * example, 0.5 becomes 100.
 */
package app.decode;

public final class ScaledByteCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        float value = (Float) obj;
        float scaled = value * 200f;
        return new byte[]{(byte) scaled};
    }

    @Override
    public final Object deserialize(byte[] data) {
        return (data[0] & 0xFF) * 0.005f;
    }
}
