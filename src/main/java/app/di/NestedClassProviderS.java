package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryS, an inner instance of the given
 * SubcomponentInjectorR with access to its state.
 */
public final class NestedClassProviderS implements Provider {
      public final AppComponent.SubcomponentInjectorR subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new SubcomponentFactoryS();
      }

      public NestedClassProviderS(AppComponent.SubcomponentInjectorR subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
