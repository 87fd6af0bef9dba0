package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new ErrorsControllerInjectorFactory, an inner instance of the given
 * ErrorControllerInjector with access to its state.
 */
public final class ErrorsControllerInjectorFactoryProvider implements Provider {
      public final AppComponent.ErrorControllerInjector subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new ErrorsControllerInjectorFactory();
      }

      public ErrorsControllerInjectorFactoryProvider(AppComponent.ErrorControllerInjector subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
