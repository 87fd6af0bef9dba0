package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryP, an inner instance of the given
 * SubcomponentInjectorO with access to its state.
 */
public final class NestedClassProviderP implements Provider {
      public final AppComponent.SubcomponentInjectorO subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new SubcomponentFactoryP();
      }

      public NestedClassProviderP(AppComponent.SubcomponentInjectorO subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
