package app.di;

import app.device.RandomMarker;

public final class StateProviderFactory implements h4.b_2 {
   public static final StateProviderFactory INSTANCE = new StateProviderFactory();

   /**
    * Holds no state; each get() returns a new RandomMarker.
    */
   @Override
   public final Object get() {
      return new RandomMarker();
   }
}
