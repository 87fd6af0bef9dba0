/*
 * Groups small value holders that bundle BitSets, shorts, bytes, ints and floats. Seven static
 * factories just forward their arguments to the matching constructors; the other holders have no
 * factory. IndexPair.first is the only non-final field, so every other holder is fixed once built.
 * BitSet and byte[] arguments are stored as given, and ShortBlock is the only holder that copies
 * its input.
 */
package codec;

import java.util.BitSet;

import values.ShortValue;

public final class PayloadFactory {

    public static BitsetShortPair newBitsetPair(BitSet bits, short value) {
        return new BitsetShortPair(bits, value);
    }

    /**
     * The data array must hold at least 16 shorts, because the constructor copies exactly 16
     * whatever count says.
     */
    public static ShortBlock newShortBlock(int offset, int count, short[] data) {
        return new ShortBlock(offset, count, data);
    }

    public static IndexPair newIndexPair(int index, int marker) {
        return new IndexPair(index, marker);
    }

    public static FlaggedRange newFlaggedRange(int start, int end, int step, boolean enabled) {
        return new FlaggedRange(start, end, step, enabled);
    }

    /**
     * lo and hi become the FloatRange's min and max as given, with no check that lo is not above
     * hi.
     */
    public static FloatRange newFloatRange(float lo, float hi, int step, boolean enabled) {
        return new FloatRange(lo, hi, step, enabled);
    }

    public static BitsetRange newBitsetRange(BitSet bits, int start, int end) {
        return new BitsetRange(bits, start, end);
    }

    public static FloatFlag newFloatFlag(float value, int step, boolean enabled) {
        return new FloatFlag(value, step, enabled);
    }

    public static final class BitsetShortPair {
        public final BitSet bits;
        public final short  value;

        public BitsetShortPair(BitSet bits, short value) {
            this.bits  = bits;
            this.value = value;
        }
    }

    public static final class ShortBlock {
        public final int   offset;
        public final int   count;
        /**
         * This is a fixed 16-element buffer owned by the block; count is stored on its own and
         * does not limit the copy.
         */
        public final short[] data = new short[16];

        public ShortBlock(int offset, int count, short[] src) {
            this.offset = offset;
            this.count  = count;
            // Copies the first 16 shorts even when count is smaller. A src shorter than 16 makes
            // System.arraycopy throw an IndexOutOfBoundsException, and later changes to src do not
            // show up here.
            System.arraycopy(src, 0, data, 0, 16);
        }
    }

    public static final class BitsetBytes {
        public final BitSet bits;
        /**
         * The byte array is kept by reference, so changes the caller makes afterwards show
         * through.
         */
        public final byte[] bytes;

        public BitsetBytes(BitSet bits, byte[] bytes) {
            this.bits  = bits;
            this.bytes = bytes;
        }
    }

    public static final class ByteTriple {
        public final byte first, second, third;

        public ByteTriple(byte first, byte second, byte third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public static final class IndexPair {
        /**
         * This is the only reassignable field among these holders: first can change after
         * construction while second stays fixed.
         */
        public int first;
        public final int  second;

        public IndexPair(int first, int second) {
            this.first  = first;
            this.second = second;
        }
    }

    public static final class ShortKeyedValue {
        public final short        key;
        public final ShortValue   value;

        public ShortKeyedValue(short key, ShortValue value) {
            this.key   = key;
            this.value = value;
        }
    }

    public static final class FlaggedRange {
        public final int     start, end, step;
        public final boolean enabled;

        /**
         * Stores start, end and step with no ordering or sign checks, so an empty or reversed
         * range is accepted unchanged.
         */
        public FlaggedRange(int start, int end, int step, boolean enabled) {
            this.start   = start;
            this.end     = end;
            this.step    = step;
            this.enabled = enabled;
        }
    }

    public static final class FloatRange {
        public final float   min, max;
        public final int     step;
        public final boolean enabled;

        public FloatRange(float min, float max, int step, boolean enabled) {
            this.min     = min;
            this.max     = max;
            this.step    = step;
            this.enabled = enabled;
        }
    }

    public static final class BitsetRange {
        public final BitSet bits;
        public final int    start, end;

        public BitsetRange(BitSet bits, int start, int end) {
            this.bits  = bits;
            this.start = start;
            this.end   = end;
        }
    }

    public static final class FloatFlag {
        public final float value;
        public final int step;
        public final boolean        enabled;

        public FloatFlag(float value, int step, boolean enabled) {
            this.value = value;
            this.step = step;
            this.enabled = enabled;
        }
    }

    public static final class ByteFlagEntry {
        public final int  index;
        public final byte flag;
        public final boolean enabled;

        public ByteFlagEntry(int index, byte flag, boolean enabled) {
            this.index   = index;
            this.flag    = flag;
            this.enabled = enabled;
        }
    }

    public static final class BitsetByteRange {
        public final BitSet bits;
        public final int start;
        public final int length;
        public final int stride;
        public final byte  tag;

        /**
         * Every argument is stored without validation; callers must supply consistent start,
         * length and stride values themselves.
         */
        public BitsetByteRange(BitSet bits, int start, int length, int stride, byte tag) {
            this.bits   = bits;
            this.start  = start;
            this.length = length;
            this.stride = stride;
            this.tag    = tag;
        }
    }

    public static final class RangeSpec {
        public final BitSet bits;
        /**
         * The six ints are assigned in the same order as the constructor parameters, so argument
         * order must match this declaration.
         */
        public final int start, end, width, length, limit, stride;

        public RangeSpec(BitSet bits, int start, int end,
                         int width, int length, int limit, int stride) {
            this.bits   = bits;
            this.start  = start;
            this.end    = end;
            this.width  = width;
            this.length = length;
            this.limit  = limit;
            this.stride = stride;
        }
    }
}
