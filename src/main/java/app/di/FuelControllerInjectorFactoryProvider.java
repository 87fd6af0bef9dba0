package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new FuelControllerInjectorFactory, an inner instance of the given
 * MainControllerInjector with access to its state.
 */
public final class FuelControllerInjectorFactoryProvider implements Provider {
      public final AppComponent.MainControllerInjector subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new FuelControllerInjectorFactory();
      }

      public FuelControllerInjectorFactoryProvider(AppComponent.MainControllerInjector subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
