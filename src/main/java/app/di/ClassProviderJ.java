package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryJ bound to the given AppComponent.
 */
public final class ClassProviderJ implements a_2 {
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
