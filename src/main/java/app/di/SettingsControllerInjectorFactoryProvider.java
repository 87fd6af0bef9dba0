package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SettingsControllerInjectorFactory bound to the given AppComponent.
 */
public final class SettingsControllerInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SettingsControllerInjectorFactory();
      }

      public SettingsControllerInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
