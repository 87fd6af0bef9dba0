/*
 * Stores a float at one hundredth of its value in one byte, truncating: 250 becomes 2, which reads
 * back as 200.
 */
package app.decode;

public final class PercentByteCodecB implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        int percent = Float.valueOf(((Float) obj)).intValue();
        float value = 0.01f * percent;
        return new byte[]{(byte) value};
    }

    @Override
    public final Object deserialize(byte[] data) {
        return (data[0] & 0xFF) * 100f;
    }
}
