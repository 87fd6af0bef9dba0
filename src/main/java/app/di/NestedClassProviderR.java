package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryR, an inner instance of the given
 * SubcomponentInjectorR with access to its state.
 */
public final class NestedClassProviderR implements Provider {
      public final AppComponent.SubcomponentInjectorR subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new SubcomponentFactoryR();
      }

      public NestedClassProviderR(AppComponent.SubcomponentInjectorR subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
