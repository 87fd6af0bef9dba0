package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new CarErrorsControllerInjectorFactory, an inner instance of the given
 * ErrorControllerInjector with access to its state.
 */
public final class CarErrorsControllerInjectorFactoryProvider implements Provider {
      public final AppComponent.ErrorControllerInjector subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new CarErrorsControllerInjectorFactory();
      }

      public CarErrorsControllerInjectorFactoryProvider(AppComponent.ErrorControllerInjector subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
