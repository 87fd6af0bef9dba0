/*
 * Encodes a ShortKeyedValue as four big-endian bytes: the key short, followed by the wrapped value
 * cast to short.
 */
package app.decode;

import codec.PayloadFactory.ShortKeyedValue;
import values.ShortValue;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class PairShortRecordCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        ShortKeyedValue pair = (ShortKeyedValue) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeShort(pair.key);
            // The cast keeps only the low 16 bits of value.value.
            dos.writeShort((short) pair.value.value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Java evaluates arguments left to right, so the key is read from bytes 0–1 before the
        // value is read from bytes 2–3.
        return new ShortKeyedValue(buf.getShort(), new ShortValue(buf.getShort()));
    }
}
