package app.di;

import dagger.internal.Factory;

import app.device.RandomMarker;

public final class StateProviderFactory implements Factory {
   public static final StateProviderFactory INSTANCE = new StateProviderFactory();

   /**
    * Holds no state; each get() returns a new RandomMarker.
    */
   @Override
   public final Object get() {
      return new RandomMarker();
   }
}
