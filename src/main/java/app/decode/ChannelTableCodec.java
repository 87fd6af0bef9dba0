/*
 * Encodes a ShortBlock as 34 bytes: an offset byte, a count byte, then always 16 big-endian
 * shorts.
 */
package app.decode;

import codec.PayloadFactory.ShortBlock;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ChannelTableCodec implements Codec {
    @Override
    public final Object deserialize(byte[] data) {
        short[] values = new short[16];
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Skips the two header bytes; they are read later, directly from data, as unsigned values.
        buf.get();
        buf.get();
        // Always reads 16 values regardless of count, so data needs at least 34 bytes.
        for (int i = 0; i < values.length; i++) {
            values[i] = buf.getShort();
        }
        int offset = data[0] & 0xFF;
        int count = data[1] & 0xFF;

        return new ShortBlock(offset, count, values);
    }

    @Override
    public final byte[] serialize(Object obj) {
        ShortBlock block = (ShortBlock) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeByte(block.offset);
            dos.writeByte(block.count);
            // block.data must hold at least 16 entries; any extra entries are not written.
            for (int i = 0; i < 16; ++i) {
                dos.writeShort(block.data[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
