package app.di;

import e5.a_2;

/**
 * Each get() returns a new SubcomponentFactoryG bound to the given AppComponent.
 */
public final class ClassProviderG implements a_2 {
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
