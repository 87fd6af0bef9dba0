package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryQ, an inner instance of the given
 * SubcomponentInjectorR with access to its state.
 */
public final class NestedClassProviderQ implements Provider {
      public final AppComponent.SubcomponentInjectorR subcomponentInjector;

      @Override
      public final Object get() {
         return subcomponentInjector.new SubcomponentFactoryQ();
      }

      public NestedClassProviderQ(AppComponent.SubcomponentInjectorR subcomponentInjector) {
         super();
         this.subcomponentInjector = subcomponentInjector;
      }
   }
