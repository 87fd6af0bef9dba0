/*
 * Checks the device frame format and FrameReader. A Packet built for a command serializes to
 * header, code, param, payload and checksum, and parses back from those bytes. The connect command
 * carries a fixed marker. FrameReader skips a header whose announced frame is too long to read,
 * then delivers the next frame to the request's subscriber.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.decode.Command;
import app.frame.CommandFrame;
import app.transport.ByteChannel;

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
    // The length field counts the code, param, checksum and payload, so raw is seven bytes longer
    // than the payload: those three plus the four header bytes.
    assertEquals(data.length + 3, ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF));

    Packet received = new Packet(marker, raw.clone());
    assertTrue(received.isChecksumValid());
    assertEquals(20, received.getCommandCode());
    assertEquals(data.length, received.getParam());
    assertArrayEquals(data, received.getPayload());

    byte[] corrupted = raw.clone();
    // Index 6 is the first payload byte (4 is the code, 5 the param), so changing it must break
    // the checksum.
    corrupted[6] ^= 0x10;
    assertFalse(new Packet(marker, corrupted).isChecksumValid());
  }

  @Test
  public void connectCommandUsesFixedMarker() {
    Packet connect = new Packet(new RandomMarker(), Command.POLECENIE_POLACZ, (byte) 0, new byte[]{5});
    assertEquals((byte) 0xAC, connect.getRawBytes()[0]);
    // Parsing with a null marker source still validates, so the checksum check here does not
    // depend on the marker.
    assertTrue(new Packet(null, connect.getRawBytes()).isChecksumValid());
  }

  /** A header whose length cannot fit the reader's buffer is dropped, and the next frame is read. */
  @Test
  public void frameLongerThanTheBufferIsDroppedAndTheNextOneRead() throws Exception {
    MarkerSource marker = () -> (byte) 0x5A;
    byte[] noise = new byte[2048];
    noise[0] = 0x5A;
    // The header at 0x5A announces a length of 0x0FFF, 4095, which means a 4099-byte frame, more
    // than the 2048-byte chunk that carries it.
    noise[2] = 0x0F;
    noise[3] = (byte) 0xFF;
    byte[] frame = new Packet(marker, Command.POLECENIE_WYSLIJ_WARTOSC_PARAMETRU, (byte) 3, new byte[]{7}).getRawBytes();
    Queue<byte[]> chunks = new ArrayDeque<>(Arrays.asList(noise, frame));
    ByteChannel port = new ByteChannel() {
      public void open() {}
      public void close() {}
      public boolean isOpen() { return true; }
      public int read(byte[] buffer) {
        // Once both chunks are read, every further read returns 0 bytes.
        byte[] chunk = chunks.isEmpty() ? new byte[0] : chunks.poll();
        System.arraycopy(chunk, 0, buffer, 0, chunk.length);
        return chunk.length;
      }
      public void write(byte[] data) {}
    };
    // Schedulers.trampoline runs scheduled work on the calling thread, so readLoop below completes
    // the reply stream before it returns.
    DeviceConnection connection = new DeviceConnection(port, marker, Schedulers.trampoline());
    Request request = new Request(new Packet(marker, Command.POLECENIE_WYSLIJ_WARTOSC_PARAMETRU, (byte) 3), new CommandFrame(0), 0);
    TestObserver<Packet> replies = Observable.<Packet>create(e -> request.subscriber = e).test();

    new FrameReader(connection.readerState, connection).readLoop(request);

    replies.assertValueCount(1).assertComplete();
    assertArrayEquals(new byte[]{7}, replies.values().get(0).getPayload());
  }
}
