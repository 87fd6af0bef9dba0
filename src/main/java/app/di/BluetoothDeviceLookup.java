/*
 * Finds the paired Bluetooth device whose address was saved in app preferences, and serves it as a
 * BluetoothDeviceProvider. getDevice reads the stored address, checks connect permission, then
 * scans the bonded devices; without permission it shows a toast and throws
 * BluetoothStartException.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth2.BluetoothDiscovery;
import app.bluetooth3.BluetoothDeviceProvider;
import com.mirerio.stagfuel.application.BluetoothStartException;

import java.util.Iterator;

public final class BluetoothDeviceLookup implements BluetoothDeviceProvider {
   public final Context context;

   @Override
   public final BluetoothDevice getDevice() {
      Context context = this.context;
      if (context == null) {
         throw new NullPointerException("Context is Null!");
      } else {
         // The address is stored under key address in the bluetooth_model preferences file, which
         // is opened in private mode (0).
         String address = context.getApplicationContext().getSharedPreferences("bluetooth_model", 0).getString("address", "");

         if (BluetoothDiscovery.hasConnectPermission(context)) {
            try {
               Iterator<BluetoothDevice> iterator = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator();
               BluetoothDevice device;

               // Returns the first bonded device whose address equals the stored one, or null when
               // no bonded device matches.
               do {
                  if (!iterator.hasNext()) {
                     return null;
                  }

                  device = iterator.next();
               } while(!device.getAddress().equals(address));

               return device;
            } catch (SecurityException e) {
               String tag = "REQUIRES_PERMISSION_BLUETOOTH_CONNECT SecurityException";
               StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
               BluetoothDiscovery.logStackTrace(tag, stackTrace);
            }
         }

         BluetoothDiscovery.showPermissionDeniedToast(context);
         throw new BluetoothStartException("No Bluetooth connect permission");
      }
   }

   public BluetoothDeviceLookup(Context context) {
      this.context = context;
   }
}
