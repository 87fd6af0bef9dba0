package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new MainControllerInjectorFactory bound to the given AppComponent.
 */
public final class MainControllerInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new MainControllerInjectorFactory();
      }

      public MainControllerInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
