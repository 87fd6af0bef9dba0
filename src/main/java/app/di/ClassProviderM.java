package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new BluetoothSettingsPresenterInjectorFactory bound to the given AppComponent.
 */
public final class ClassProviderM implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new BluetoothSettingsPresenterInjectorFactory();
      }

      public ClassProviderM(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
