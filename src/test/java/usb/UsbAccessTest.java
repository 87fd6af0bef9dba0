/*
 * Calls the Kotlin top-level isUSBExists through its generated UsbAccessKt class: it gives true
 * for Robolectric's application with no USB device attached, and false for a null context.
 */
package usb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The USB gate of the toolbar's Connect and Bluetooth items (jobs 5 and 13).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbAccessTest {
  @Test
  public void withoutAttachedUsbDeviceTheConnectionMayGoAhead() {
    Context context = RuntimeEnvironment.getApplication();
    assertTrue(UsbAccessKt.isUSBExists(context));
  }

  @Test
  public void withoutContextItCannotBeChecked() {
    assertFalse(UsbAccessKt.isUSBExists(null));
  }
}
