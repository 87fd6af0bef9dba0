package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryP, an inner instance of the given
 * SubcomponentInjectorO with access to its state.
 */
public final class NestedClassProviderP implements a_2 {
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
