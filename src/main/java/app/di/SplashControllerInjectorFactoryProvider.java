package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SplashControllerInjectorFactory bound to the given AppComponent.
 */
public final class SplashControllerInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SplashControllerInjectorFactory();
      }

      public SplashControllerInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
