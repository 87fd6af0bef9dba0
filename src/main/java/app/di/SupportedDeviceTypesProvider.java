/*
 * Stateless shared factory that builds a new mutable list of eight integer codes on every call, so
 * each caller can change its copy freely.
 */
package app.di;

import dagger.internal.Factory;

import java.util.ArrayList;

public final class SupportedDeviceTypesProvider implements Factory {
   public static final SupportedDeviceTypesProvider INSTANCE = new SupportedDeviceTypesProvider();

   @Override
   public final Object get() {
      ArrayList result = new ArrayList(10);
      result.add(30);
      result.add(31);
      result.add(32);
      result.add(33);
      result.add(36);
      result.add(37);
      result.add(39);
      result.add(38);
      return result;
   }
}
