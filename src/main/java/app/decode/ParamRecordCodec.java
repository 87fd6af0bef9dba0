/*
 * Encodes a FlaggedRange as nine bytes: start and end as 16-bit words, step × 200 as a 32-bit int,
 * and a one-byte flag.
 */
package app.decode;

import codec.PayloadFactory.FlaggedRange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ParamRecordCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // start is read signed, while end, built directly from data[2] and data[3], is unsigned.
        // So 0xFFFF gives −1 for start and 65535 for end.
        int startIndex = Short.valueOf(buf.getShort()).intValue();
        int endIndex = (int) (data[2] << 8) & 0xFF00 | data[3] & 0xFF;
        int scaledBits = ((int) (data[4] << 24) & 0xFF000000 | (int) (data[5] << 16) & 0xFF0000 | (int) (data[6] << 8) & 0xFF00 | data[7] & 0xFF);
        // Example: step 3 is written as 600, and 600 × 0.005 truncates back to 3.
        int floatValue = (int) ((scaledBits) * 0.005f);
        // Only a flag byte of exactly 1 is true; writeBoolean produces 1 or 0.
        boolean enabled = (data[8] & 0xFF) == 1;
        return new FlaggedRange(startIndex, endIndex, floatValue, enabled);
    }

    @Override
    public final byte[] serialize(Object obj) {
        FlaggedRange block = (FlaggedRange) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeShort(block.start);
            dos.writeShort(block.end);
            dos.writeInt((block.step * 200));
            dos.writeBoolean(block.enabled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
