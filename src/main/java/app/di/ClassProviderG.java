package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryG bound to the given AppComponent.
 */
public final class ClassProviderG implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryG();
      }

      public ClassProviderG(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
