package app.decode;

import java.nio.ByteBuffer;
import java.util.BitSet;

import app.frame.CommandFrame;
import codec.BitsetIndex;
import codec.PayloadFactory;

/**
 * The controller's settings (setters). id is the setter id on the wire: bit id of the bitmap that
 * POLECENIE_WYSLIJ_WARTOSC_NASTAWY param 0 returns enables the setter, and the id is the parameter
 * byte of its value and description requests. NASTAWA_WSPIERANE_NASTAWY (id 0) is that bitmap
 * itself. size is the value's length in bytes, codec turns it into defaultValue's type.
 */
public enum ConfigKey {
    NASTAWA_WSPIERANE_NASTAWY(0, 8, new ByteArray8Codec(), new byte[8]),
    NASTAWA_TYP_PALIWA(1, 1, new RawByteCodec(), (byte) 0),
    NASTAWA_TYP_SILNIKA(2, 1, new RawByteCodec(), (byte) 0),
    NASTAWA_ZUZYCIE_GAZU_KONFIG(3, 6, new IntShortPairCodec(), new PayloadFactory.IndexPair(0, 0)),
    NASTAWA_TIMER_PB(4, 4, new IntCodec(), 0),
    NASTAWA_TIMER_LPG(5, 4, new IntCodec(), 0),
    NASTAWA_TIMER_PB_OD_POLACZENIA(6, 4, new IntCodec(), 0),
    NASTAWA_TIMER_LPG_OD_POLACZENIA(7, 4, new IntCodec(), 0),
    NASTAWA_TIMER_PRZEGLADU(8, 4, new IntCodec(), 0),
    NASTAWA_TIMER_PRZEGLADU_2(9, 4, new IntCodec(), 0),
    NASTAWA_KONFIGURACJA_OBD(10, 2, new NibblePairCodec(), new PayloadFactory.ByteTriple((byte) 0, (byte) 0, (byte) 0)),
    NASTAWA_OBD_PIDS_SET(11, 18, new BitmapRecordCodec(), new BitsetIndex(0, new BitSet())),
    NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU(12, 10, new ByteBufferCodec(), ByteBuffer.allocate(10)),
    NASTAWA_TYP_CENTRALKI_LED(13, 1, new RawByteCodec(), (byte) 2),
    NASTAWA_INTELIGENTY_POZIOM_GAZU(14, 4, new TriBytesRecordCodec(), new PayloadFactory.BitsetBytes(new BitSet(), new byte[3]));

    public final CommandFrame id;
    public final int size;
    public final Codec codec;
    public final Object defaultValue;

    ConfigKey(int id, int size, Codec codec, Object defaultValue) {
        this.id = new CommandFrame(id);
        this.size = size;
        this.codec = codec;
        this.defaultValue = defaultValue;
    }
}
