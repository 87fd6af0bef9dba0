package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.decode.Command;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {
  @Test
  public void frameBuiltForACommandReadsBackWithValidChecksum() {
    RandomMarker marker = new RandomMarker();
    byte[] data = {1, 2, (byte) 0xF0, 0x7F};
    Packet sent = new Packet(marker, Command.POLECENIE_WYSLIJ_ZESTAW_PARAMETROW, (byte) data.length, data);
    byte[] raw = sent.getRawBytes();

    // marker, 0, length = payload + 3, code, param, payload, sum
    assertEquals(data.length + 7, raw.length);
    assertEquals(marker.getMarker(), raw[0]);
    assertEquals(0, raw[1]);
    assertEquals(data.length + 3, ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF));

    Packet received = new Packet(marker, raw.clone());
    assertTrue(received.isChecksumValid());
    assertEquals(20, received.getCommandCode());
    assertEquals(data.length, received.getParam());
    assertArrayEquals(data, received.getPayload());

    byte[] corrupted = raw.clone();
    corrupted[6] ^= 0x10;
    assertFalse(new Packet(marker, corrupted).isChecksumValid());
  }

  @Test
  public void connectCommandUsesFixedMarker() {
    Packet connect = new Packet(new RandomMarker(), Command.POLECENIE_POLACZ, (byte) 0, new byte[]{5});
    assertEquals((byte) 0xAC, connect.getRawBytes()[0]);
    assertTrue(new Packet(null, connect.getRawBytes()).isChecksumValid());
  }
}
