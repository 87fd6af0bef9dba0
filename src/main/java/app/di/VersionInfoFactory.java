/*
 * Dagger factory that, in mode 0, turns the app's own version into a PackedKey and, in any other
 * mode, wraps the provided Context in a BluetoothDeviceLookup. The Context provider is read on
 * every call in both modes.
 */
package app.di;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.model2.PackedKey;

public final class VersionInfoFactory implements Factory {
   public final int mode;
   public final Provider context;

   @Override
   public final Object get() {
      int mode = this.mode;
      Context appContext = (Context) this.context.get();
      if (mode != 0) {
         return new BluetoothDeviceLookup(appContext);
      } else {
         // This key is returned with its default fields when the package info cannot be read.
         PackedKey key = new PackedKey();
         PackageInfo packageInfo;
         try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
         } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
         }

         if (packageInfo != null) {
            String version = packageInfo.versionName;
            // A version name containing debug marks the key enabled and skips parsing, so the
            // numeric fields keep their defaults.
            if (version.contains("debug")) {
               key.enabled = true;
            } else {
               // Split "major.minor.patch" at its first two dots
               int firstDot;
               for (firstDot = 0; version.charAt(firstDot) != '.'; firstDot++) {}
               int secondDot;
               int minorStart = secondDot = firstDot + 1;
               for (; version.charAt(secondDot) != '.'; secondDot++) {}
               key.type = (byte) Integer.parseInt(version.substring(0, firstDot));
               key.index = (short) Integer.parseInt(version.substring(minorStart, secondDot));
               key.count = (short) Integer.parseInt(version.substring(secondDot + 1, version.length()));
               key.flags = (short) packageInfo.versionCode;
               key.enabled = false;
            }
         }

         return key;
      }
   }

   public VersionInfoFactory(Provider context, int mode) {
      this.mode = mode;
      this.context = context;
   }
}
