/*
 * Decodes one reading from a ByteBuffer in a format picked by the kind fixed at construction,
 * consuming one, two or four bytes. Shorts and ints follow the buffer's own byte order. The same
 * class also serves as an Rx consumer: it ignores packets for kind 21 and prints errors for every
 * other kind.
 */
package app.decode;

import io.reactivex.functions.Consumer;
import app.device.Packet;
import render.Lookups;

import java.nio.ByteBuffer;

public final class OptionalValueDecoder implements ValueReader, Consumer<Object> {
    public final int kind;

    @Override
    public final Number read(ByteBuffer in) {
        switch (kind) {
            case 0:
                // Treats the byte as unsigned and centres it on 128 as a percentage: 0 → -100, 128
                // → 0, 255 → 99.21875.
                return ((in.get() & 0xFF) - 128) / (float) 128 * 100;
            case 1:
                return ((in.get() & 0xFF) - 128) / (float) 128 * 100;
            case 2: {
                // A zero byte marks a missing value
                byte raw = in.get();
                // Without the zero check this byte would decode as -100, so NaN lets callers tell
                // a missing value from a real minimum.
                return raw == 0 ? Float.NaN : ((raw & 0xFF) - 128) / (float) 128 * 100;
            }
            case 3: {
                byte raw = in.get();
                return raw == 0 ? Float.NaN : ((raw & 0xFF) - 128) / (float) 128 * 100;
            }
            case 4:
                return ((in.get() & 0xFF) - 128) / (float) 128 * 100;
            case 5:
                return ((in.get() & 0xFF) - 128) / (float) 128 * 100;
            case 6:
                return ((in.get() & 0xFF) - 128) / (float) 128 * 100;
            case 7:
                return ((in.get() & 0xFF) - 128) / (float) 128 * 100;
            case 8: {
                // Signed short in thousandths, e.g. 1050 → 1.05.
                float gravitySG = in.getShort() * 0.001f;
                return gravitySG;
            }
            case 9:
                return Lookups.multiplyDivide(in.getShort(), 5F, 1023F);
            case 10:
                return Lookups.multiplyDivide(in.getShort(), 5F, 1023F);
            case 11:
                return Lookups.multiplyDivide(in.getShort(), 5F, 1023F);
            case 12:
                return Lookups.multiplyDivide(in.getShort(), 5F, 1023F);
            case 13:
                // Signed int times ten, e.g. 42 → 420.0.
                return in.getInt() * 10F;
             case 14:
                return in.getInt() * 10F;
            case 15:
                return in.getInt() * 10F;
            case 16:
                return Lookups.multiplyDivide(in.getInt(), 5F, 1000F);
            case 17:
                // Float division keeps the fraction: 2500 → 2.5.
                return in.getShort()/1000F;
            case 18:
                return Lookups.multiplyDivide(in.getShort(), 5F, 1023F);
            // Kind 19 and any unknown kind return the raw signed byte, boxed as a Byte rather than
            // a Float.
            case 19:
            default:
                return in.get();
        }
    }

    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 21: Packet packet = (Packet) arg; return;
            default:
                // For any kind but 21 the argument must be a Throwable; anything else fails with
                // ClassCastException.
                Throwable error = (Throwable) arg;
                error.printStackTrace();
        }
    }

    public OptionalValueDecoder(int kind)
    {
        this.kind = kind;
    }
}
