/*
 * Encodes a FloatFlag as five bytes: value in hundredths, a period in thousandths derived from
 * step, and a flag byte.
 */
package app.decode;

import codec.PayloadFactory.FloatFlag;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ParamTripleCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        int rawValue = (int) (data[0] << 8) & 0xFF00 | data[1] & 0xFF;
        float value = rawValue * 0.01f;
        int rawPeriod = (int) (data[2] << 8) & 0xFF00 | data[3] & 0xFF;
        float period = rawPeriod * 0.001f;
        // Truncation recovers the step. For example, step 3 is stored as 333, giving 0.333, and 1
        // / 0.333 ≈ 3.003, hence 3. A stored period of 0 gives Infinity, which the cast turns into
        // Integer.MAX_VALUE.
        int count = (int) (1f / period);
        boolean enabled = (data[4] & 0xFF) == 1;
        return new FloatFlag(value, count, enabled);
    }

    @Override
    public final byte[] serialize(Object obj) {
        FloatFlag block = (FloatFlag) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            float value = block.value;
            int scaledValue = (int) (value * 100f);
            dos.writeShort(scaledValue);
            // This is 1000 divided by step, truncated to int and then to 16 bits.
            float period = 1f / block.step * 1000f;
            dos.writeShort((short) (int) period);
            boolean enabled = block.enabled;
            dos.writeBoolean(enabled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
