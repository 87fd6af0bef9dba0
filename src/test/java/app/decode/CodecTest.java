/*
 * Round-trips values through the setter codecs and decoders and checks the numbers read back.
 */
package app.decode;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
  @Test
  public void centiShortRoundsUpToHundredthsAndReadsBackUnsigned() {
    CentiShortCodec codec = new CentiShortCodec();
    // 1.234 comes back as 1.24, so serializing rounds up at the hundredths; -0.01 comes back as
    // 655.35, which is 65535 hundredths, the raw 16-bit value read as unsigned.
    assertEquals(1.24f, (Float) codec.deserialize(codec.serialize(1.234f)), 1e-6f);
    assertEquals(655.35f, (Float) codec.deserialize(codec.serialize(-0.01f)), 1e-3f);
  }

  @Test
  public void offsetShortKeepsWholeValuesOnARoundTrip() {
    OffsetShortCodec codec = new OffsetShortCodec();
    assertEquals((short) 1, codec.deserialize(codec.serialize((short) 1)));
    assertEquals((short) 50, codec.deserialize(codec.serialize((short) 50)));
  }

  @Test
  public void offsetBytesReadUnsignedAndThousandthsKeepTheirFraction() {
    assertEquals(50f, new PackedValueDecoder(17).read(ByteBuffer.wrap(new byte[]{(byte) 0xC0})).floatValue(), 1e-4f);
    // The two bytes 0x05DC form 1500, which reads back as 1.5, a scale of thousandths.
    assertEquals(1.5f, new OptionalValueDecoder(17).read(ByteBuffer.wrap(new byte[]{0x05, (byte) 0xDC})).floatValue(), 1e-6f);
  }
}
