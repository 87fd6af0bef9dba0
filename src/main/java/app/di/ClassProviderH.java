package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryH bound to the given AppComponent.
 */
public final class ClassProviderH implements a_2 {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryH();
      }

      public ClassProviderH(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
