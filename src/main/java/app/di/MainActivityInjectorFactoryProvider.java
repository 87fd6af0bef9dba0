package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new MainActivityInjectorFactory bound to the given AppComponent.
 */
public final class MainActivityInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new MainActivityInjectorFactory();
      }

      public MainActivityInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
