/*
 * Reads one value from a ByteBuffer, with its width and scale chosen by the kind fixed at
 * construction. Results are boxed Short, Byte or Integer for raw kinds and Float for scaled ones.
 */
package app.decode;

import render.Lookups;

import java.nio.ByteBuffer;

public final class ScaledValueDecoder implements ValueReader {
    public final int kind;

    @Override
    public final Number read(ByteBuffer in) {
        switch (kind) {
            case 16: return in.getShort();
            case 2: return in.get();
            case 4: return in.getShort();
            case 5: return in.getShort();
            case 15: return in.getInt();
            case 17: return in.getShort();
            case 14:
            case 18: return in.get();
            case 1: return in.getShort();
            // Signed byte in tenths, e.g. 25 → 2.5.
            case 3: return in.get() / (float)10;
            case 19:
            case 20:
            case 21:
            // Integer arithmetic, so the result stays an Integer, e.g. 7 → 35.
            case 22: return (in.getInt() * 5);
            case 23: return in.getInt() * 0.005f;
            case 27: return in.getShort();
            case 0:
            case 6:
            case 7:
            case 9:
            case 12: return Lookups.multiplyDivide(in.getShort(), 5F, 1023F);
            case 24:
            case 25:
            case 26:
            // Signed short divided by five as a float, e.g. 12 → 2.4.
            case 28: return in.getShort() / (float)5;
            case 8: return in.get();
            case 10: return (in.getShort() / (float)5);
            case 11: return Lookups.multiplyDivide(in.getShort(), 100F, 1023F);
            case 13: return Lookups.multiplyDivide(in.getShort(), 12f, 1023f);
            default:

        }
        // The empty default falls through to here, so unknown kinds decode like kind 10.
        return (in.getShort() / (float)5);
    }

    public ScaledValueDecoder(int kind){
        this.kind = kind;
    }
}
