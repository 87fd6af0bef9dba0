package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new ParametersControllerInjectorFactory, an inner instance of the given
 * MainControllerInjector with access to its state.
 */
public final class ParametersControllerInjectorFactoryProvider implements Provider {
      public final AppComponent.MainControllerInjector subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new ParametersControllerInjectorFactory();
      }

      public ParametersControllerInjectorFactoryProvider(AppComponent.MainControllerInjector subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
