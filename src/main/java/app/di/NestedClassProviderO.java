package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryO, an inner instance of the given
 * SubcomponentInjectorO with access to its state.
 */
public final class NestedClassProviderO implements Provider {
      public final AppComponent.SubcomponentInjectorO subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new SubcomponentFactoryO();
      }

      public NestedClassProviderO(AppComponent.SubcomponentInjectorO subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
