package app.bluetooth2;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ByteUtils {
    /**
     * Two lowercase hex digits plus a space per byte, so {0x0A, (byte) 0xFF} gives "0a ff " with
     * the trailing space kept.
     */
    public static String toHexString(byte... bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 3);
        for (int i = 0; i < bArr.length - 0; i++) {
            sb.append(String.format("%02x ", Byte.valueOf(bArr[0 + i])));
        }
        return sb.toString();
    }

    /**
     * Bit j of byte k goes to index 8k+j, so {0x01, (byte) 0x80} sets bits 0 and 15.
     */
    public static BitSet bytesToBitSetLsbFirst(byte[] b) {
        int i;
        boolean value;
        BitSet bitset = new BitSet(b.length << 3);
        for (int i2 = 0; i2 < b.length; i2++) {
            byte pos = b[i2];
            for (int j = 0; j < 8; j++) {
                if ((pos & 1) == 1) {
                    value = true;
                } else {
                    value = false;
                }

                i = (i2 << 3) + j;
                bitset.set(i, value);
                // A negative byte shifts in ones, but only eight iterations read bit 0, so each
                // original bit is read once.
                pos >>= 1;
            }
        }
        return bitset;
    }

    /**
     * Bit b of byte k, with b=0 least significant, lands at index 8k+8-b, covering 8k+1 to 8k+8;
     * {0x01} sets index 8.
     */
    public static BitSet bytesToBitSetMsbFirst(byte[] data) {
        boolean value;
        int i;
        BitSet set = new BitSet(data.length << 3);
        for (int i2 = 0; i2 < data.length; i2++) {
            byte pos = data[i2];
            for (int j = 7; j >= 0; j--) {
                if ((pos & 1) == 1) {
                    value = true;
                } else {
                    value = false;
                }

                i = j + 1 + (i2 << 3);
                set.set(i, value);
                pos >>= 1;
            }
        }
        return set;
    }

    /**
     * Linear scan in ascending key order that returns the first matching key, or null.
     */
    public static Object findKeyByValue(TreeMap treeMap, Object value) {
        Iterator<Map.Entry> iterator = treeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Reverses in place; the middle element of an odd-length array stays where it is.
     */
    public static void reverseBytes(byte[] bArr) {
        byte b = 0;
        for (int i = 0; i < bArr.length / 2; i++) {
            b = bArr[i];
            bArr[i] = bArr[(bArr.length - 1) - i];
            bArr[(bArr.length - 1) - i] = b;
        }
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2.
     */
    public static float roundHalfAway(float f) {
        float r;
        double d = f;

        if (f >= 0.0f) {
            Double.isNaN(d);
            r = (float) Math.floor(d + 0.5d);
        } else {
            Double.isNaN(d);
            r = (float) Math.ceil(d - 0.5d);
        }
        return r;
    }

    /**
     * The last byte holds bits 0–7, so bits 0 and 9 give {0x02, 0x01}; an empty set gives an empty
     * array.
     */
    public static byte[] bitSetToBytes(BitSet bitSet) {
        int i;
        int size = (bitSet.length() + 7) / 8;
        byte[] bytes = new byte[size];
        for (int i2 = 0; i2 < bitSet.length(); i2++) {
            if (bitSet.get(i2)) {
                i = size - (i2 / 8) - 1;
                bytes[i] = (byte) (bytes[i] | (1 << (i2 % 8)));
            }
        }
        return bytes;
    }
}
