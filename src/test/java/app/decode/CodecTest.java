package app.decode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
  @Test
  public void centiShortRoundsUpToHundredthsAndReadsBackUnsigned() {
    CentiShortCodec codec = new CentiShortCodec();
    assertEquals(1.24f, (Float) codec.deserialize(codec.serialize(1.234f)), 1e-6f);
    assertEquals(655.35f, (Float) codec.deserialize(codec.serialize(-0.01f)), 1e-3f);
  }
}
