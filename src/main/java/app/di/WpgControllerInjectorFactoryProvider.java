package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new WpgControllerInjectorFactory bound to the given AppComponent.
 */
public final class WpgControllerInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new WpgControllerInjectorFactory();
      }

      public WpgControllerInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
