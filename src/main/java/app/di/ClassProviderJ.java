package app.di;

import javax.inject.Provider;

/**
 * Each get() returns a new SubcomponentFactoryJ bound to the given AppComponent.
 */
public final class ClassProviderJ implements Provider {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryJ();
      }

      public ClassProviderJ(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
