package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryF bound to the given AppComponent.
 */
public final class ClassProviderF implements a_2 {
      public final AppComponent appComponent;

      @Override
      public final Object get() {
         return appComponent.new SubcomponentFactoryF();
      }

      public ClassProviderF(AppComponent appComponent) {
         super();
         this.appComponent = appComponent;
      }
   }
