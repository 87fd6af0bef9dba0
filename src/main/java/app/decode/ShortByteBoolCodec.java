/*
 * Encodes a ByteFlagEntry as four bytes and reads them back in the same order: the index as a
 * big-endian short, the flag byte, and a boolean byte.
 */
package app.decode;

import codec.PayloadFactory.ByteFlagEntry;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ShortByteBoolCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        short value = buf.getShort();
        byte flag = buf.get();
        // Only a fourth byte of exactly 1 is true; writeBoolean produces 1 or 0.
        boolean enabled = buf.get() == 1;
        return new ByteFlagEntry(value, flag, enabled);
    }

    @Override
    public final byte[] serialize(Object obj) {
        ByteFlagEntry entry = (ByteFlagEntry) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeShort(entry.index);
            dos.writeByte(entry.flag);
            dos.writeBoolean(entry.enabled);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
