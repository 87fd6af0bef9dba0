package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new ObdScreenPresenterInjectorFactory, an inner instance of the given
 * MainControllerInjector with access to its state.
 */
public final class ObdScreenPresenterInjectorFactoryProvider implements Provider {
      public final AppComponent.MainControllerInjector subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new ObdScreenPresenterInjectorFactory();
      }

      public ObdScreenPresenterInjectorFactoryProvider(AppComponent.MainControllerInjector subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
