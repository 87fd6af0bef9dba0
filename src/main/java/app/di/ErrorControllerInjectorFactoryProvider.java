package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new ErrorControllerInjectorFactory bound to the given AppComponent.
 */
public final class ErrorControllerInjectorFactoryProvider implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new ErrorControllerInjectorFactory();
      }

      public ErrorControllerInjectorFactoryProvider(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
