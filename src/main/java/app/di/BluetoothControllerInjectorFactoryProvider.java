package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new BluetoothControllerInjectorFactory bound to the given AppComponent.
 */
public final class BluetoothControllerInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new BluetoothControllerInjectorFactory();
      }

      public BluetoothControllerInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
