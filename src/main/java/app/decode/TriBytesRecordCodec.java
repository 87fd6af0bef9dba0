/*
 * Encodes a BitsetBytes as four bytes, the first byte of the bit set followed by three value
 * bytes, and decodes them in the same order.
 */
package app.decode;

import codec.PayloadFactory.BitsetBytes;
import app.bluetooth2.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public final class TriBytesRecordCodec implements Codec {
    @Override
    public final byte[] serialize(Object obj) {
        BitsetBytes byteTripleBoolean = (BitsetBytes) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            BitSet bits = byteTripleBoolean.bits;
            byte[] values = byteTripleBoolean.bytes;
            byte[] bytes = ByteUtils.bitSetToBytes(bits);
            // Only bytes[0] is kept, so further bytes of the converted set are not written; an
            // empty array yields 0.
            byte bit = (bytes.length >= 1 ? bytes[0] : 0);
            dos.write(bit);
            // values must hold at least three bytes; any extra entries are not written.
            dos.writeByte(values[0]);
            dos.writeByte(values[1]);
            dos.writeByte(values[2]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public final Object deserialize(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        BitSet bits = ByteUtils.bytesToBitSetLsbFirst(new byte[]{buf.get()});
        byte first = buf.get();
        byte second = buf.get();
        byte third = buf.get();

        // Deserialize always rebuilds a three-element array from bytes 1–3.
        return new BitsetBytes(bits, new byte[]{first, second, third});
    }
}
