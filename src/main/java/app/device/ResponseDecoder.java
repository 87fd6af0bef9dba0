/*
 * One class plays three roles, and the kind selects the behaviour within each. The numbering means
 * something different in each method. As a Function, apply maps a link to its state stream or the
 * connection observable, or maps a packet to bits or a flag. As a ValueReader, read decodes one
 * scaled value from the buffer's current position. As a Consumer, accept ignores packets for kind
 * 0 and prints throwables for every other kind.
 */
package app.device;

import java.nio.ByteBuffer;

import app.bluetooth2.ByteUtils;
import app.decode.PidKey;
import app.decode.ValueReader;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import render.Lookups;

public final class ResponseDecoder implements Consumer<Object>, ValueReader, Function {
    public final int kind;

    @Override
    public Object apply (Object obj) {
        // Kinds 0, 2 and 4 take a ModemLink, kinds 1 and 3 take a Packet, and the default takes a
        // Long; a different argument type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ((ModemLink) obj).observeState();
            case 1:
                return ByteUtils.bytesToBitSetLsbFirst(((Packet) obj).getPayload());
            case 2:
                return ((ModemLink) obj).observeConnectionStatus();
            case 3:
                Packet packet = (Packet) obj;
                Intrinsics.checkNotNullParameter(packet, "it");
                // True when the first payload byte is 0; an empty payload throws
                // ArrayIndexOutOfBoundsException.
                return Boolean.valueOf(packet.getPayload()[0] == 0);
            case 4:
                ModemLink deviceConnection = (ModemLink) obj;
                Intrinsics.checkNotNullParameter(deviceConnection, "it");
                return deviceConnection.getStateSubject();
            default:
                // Keeps the low 8 bits: Long 300 becomes byte 44.
                return Byte.valueOf((byte) ((Long) obj).longValue());
        }
    }

    @Override
    public java.lang.Number read(ByteBuffer buff) {
        // Each case reads 1, 2 or 4 bytes from the current position in the buffer's byte order and
        // advances past them.
        switch (this.kind) {
            case 2:
                PidKey key = PidKey.PID_WSPIERANE_PIDY;
                // getShort is signed, so raw values above 32767 arrive as negative numbers.
                return Float.valueOf(Lookups.multiplyDivide(buff.getShort(), 5.0f, 1023.0f));
            case 3:
                PidKey key2 = PidKey.PID_WSPIERANE_PIDY;
                // Masking makes the byte unsigned, from 0 to 255.
                return Integer.valueOf(buff.get() & 255);
            case 4:
                PidKey key3 = PidKey.PID_WSPIERANE_PIDY;
                // Centred on 128: byte 192 gives (192 - 128) / 128 * 100 = 50.0, 0 gives -100.0
                // and 255 gives 99.21875.
                return Float.valueOf(((buff.get() & 255) - 128) / 128.0f * 100.0f);
            case 5:
                PidKey key4 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(((buff.get() & 255) - 128) / 128.0f * 100.0f);
            case 6:
                PidKey key5 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(Lookups.multiplyDivide(buff.getShort(), 5.0f, 1023.0f));
            case 7:
                PidKey key6 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(Lookups.multiplyDivide(buff.getShort(), 5.0f, 1023.0f));
            case 8:
                PidKey key7 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(Lookups.multiplyDivide(buff.getShort(), 5.0f, 1023.0f));
            case 9:
                PidKey key8 = PidKey.PID_WSPIERANE_PIDY;
                // A short of 0x0102 (258) gives 2580; 0xFFFF is signed and gives -10.
                return Integer.valueOf(buff.getShort() * 10);
            case 10:
                PidKey key9 = PidKey.PID_WSPIERANE_PIDY;
                return Integer.valueOf(buff.getShort() * 10);
            case 11:
                // Returned as a raw signed byte, without scaling.
                return Byte.valueOf(buff.get());
            case 12:
                PidKey key10 = PidKey.PID_WSPIERANE_PIDY;
                // A raw value of 1234 gives about 12.34.
                return Float.valueOf(buff.getShort() * 0.01f);
            case 13:
                return Byte.valueOf(buff.get());
            case 14:
                PidKey key11 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(Lookups.multiplyDivide(buff.getShort(), 5.0f, 1023.0f));
            case 15:
                return Byte.valueOf(buff.get());
            case 16:
                PidKey key12 = PidKey.PID_WSPIERANE_PIDY;
                // Each unit is 0.005: a raw int of 2000 gives 10.0.
                return Float.valueOf(buff.getInt() * 0.005f);
            case 17:
                PidKey key13 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 18:
                PidKey key14 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 19:
                PidKey key15 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 20:
                PidKey key16 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 21:
                PidKey key17 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(Lookups.multiplyDivide(buff.getShort(), 5.0f, 1023.0f));
            case 22:
                PidKey key18 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 23:
                PidKey key19 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 24:
                PidKey key20 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 25:
                PidKey key21 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 26:
                PidKey key22 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 27:
                PidKey key23 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            case 28:
                PidKey key24 = PidKey.PID_WSPIERANE_PIDY;
                return Float.valueOf(buff.getInt() * 0.005f);
            default:
                PidKey key25 = PidKey.PID_WSPIERANE_PIDY;
                // Kinds 0, 1 and anything above 28 also read a 4-byte int scaled by 0.005.
                return Float.valueOf(buff.getInt() * 0.005f);
        }
    }

    public ResponseDecoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept (Object obj) {
        // Kind 0 is the onNext of the disconnect request and ignores the reply; any other kind
        // expects a Throwable.
        switch (this.kind) {
            case 0:
                Packet packet = (Packet) obj;
                break;
            default:
                ((Throwable) obj).printStackTrace();
                break;
        }
    }
}
