/*
 * Stateless factory; its shared INSTANCE builds a new RandomMarker on every get() call.
 */
package app.di;

import dagger.internal.Factory;

import app.device.RandomMarker;

public final class RandomMarkerFactory implements Factory {
   public static final RandomMarkerFactory INSTANCE = new RandomMarkerFactory();

   @Override
   public final Object get() {
      return new RandomMarker();
   }
}
