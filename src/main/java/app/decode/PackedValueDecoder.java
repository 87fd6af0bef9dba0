/*
 * Decodes one value from a ByteBuffer in a format chosen by the kind given at construction. The
 * same object also stands in as an error-row info listener, wheel value listener, Rx consumer and
 * point provider. The listener callbacks do nothing, and accept only prints stack traces for some
 * kinds. Read results are boxed Short, Byte or Float, depending on the kind.
 */
package app.decode;

import android.graphics.Point;

import com.mirerio.stagfuel.ui.view.StatusBarView;

import io.reactivex.functions.Consumer;
import app.device.Packet;
import app.dialogs.CalibrationDialog;
import app.dialogs.GasConfigDialog;
import app.error.ErrorRow;
import app.point.PointProvider;
import app.ui.WheelDialogs;
import render.Lookups;

import java.nio.ByteBuffer;

public final class PackedValueDecoder implements ValueReader, ErrorRow.InfoListener, Consumer<Object>, WheelDialogs.ValueListener, PointProvider {
    public final int kind;

    @Override
    public Number read(ByteBuffer buffer) {
        switch (kind) {
            // Subtracts an offset of 256 from the raw int before scaling, as kinds 21 to 23 also
            // do.
            case 25: return Lookups.multiplyDivide(buffer.getInt() - 256, 100f, 256f);
            case 24:
            case 26:
            case 28: return buffer.getShort();
            case 27: return buffer.get();
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            // Signed int in steps of 0.005, e.g. 2000 → 10.0.
            case 11: return buffer.getInt() * 0.005f;
            case 2:
            // Signed short in hundredths, e.g. 1234 → 12.34.
            case 13: return buffer.getShort() * 0.01f;
            case 12:
            // The factor equals 5/1023, so a raw 1023 gives 5.0 and 512 gives about 2.502.
            case 14: return buffer.getShort() * 0.0048875855F;
            // Signed short times a fixed factor, e.g. 100 → about 3.95.
            case 15: return buffer.getShort() * 0.03952569F;
            case 16: return buffer.getShort() * 0.03952569F;
            // Unsigned byte re-centred on 128 before scaling, so 128 maps to a zero input.
            case 17: return Lookups.multiplyDivide((buffer.get() & 0xFF) - 128, 100F, 128F);
            case 18: return Lookups.multiplyDivide((buffer.get() & 0xFF) - 128, 100f, 128f);
            case 19: return Lookups.multiplyDivide((buffer.get() & 0xFF) - 128, 100F, 128F);
            case 20: return Lookups.multiplyDivide((buffer.get() & 0xFF) - 128, 100F, 128F);
            case 21: return Lookups.multiplyDivide(buffer.getInt() - 256, 100F, 256F);
            case 22: return Lookups.multiplyDivide(buffer.getInt() - 256, 100F, 256F);
            case 23: return Lookups.multiplyDivide(buffer.getInt()- 256, 100F, 256F);
            // Any kind not listed reads a short, in the same way as the ScaledValueDecoder kinds
            // that use 5 and 1023.
            default: return Lookups.multiplyDivide(buffer.getShort(), 5F, 1023F);
        }
    }

    @Override
    public void onValueSelected(String n) {
        int defaultName = GasConfigDialog.DEFAULT_VALUE;
    }

    @Override
    public void requestInfo(int infoId) {
        // Like onValueSelected this has no target: every error row is built with a null infoId,
        // so its info button stays hidden and is never tapped.
    }

    @Override
    public void accept(Object arg) {
        // Kinds 9 and 10 only cast the argument, and kind 13 does not touch it at all. Kind 11 and
        // every unlisted kind print the stack trace, and those unlisted kinds throw
        // ClassCastException for a non-Throwable argument.
        switch (kind) {
            case 9: Throwable error = (Throwable) arg; break;
            case 10: Packet packet = (Packet) arg;
                int stateBlank = CalibrationDialog.STATE_NONE;
                break;
            case 11: Throwable cause =  (Throwable) arg;
                cause.printStackTrace();
                break;
            case 13: int barData = StatusBarView.DEFAULT_STATE;
                break;
            default:
                Throwable thrown = (Throwable) arg;
                thrown.printStackTrace();
        }
    }

    @Override
    public Point getPoint() {
        // Returns a new Point at (1000000, 1000000) on every call, so callers may change it
        // freely.
        return new Point(1000000, 1000000);
    }

    public PackedValueDecoder(int kind)
    {
        this.kind = kind;
    }

}
