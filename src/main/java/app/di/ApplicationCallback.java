package app.di;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import app.events.CatalogEvent;
import com.mirerio.stagfuel.application.MainApplication;

/**
 * run always reports a finished start (the toolbar actions come back on the UI thread), whatever
 * kind is. accept routes its value according to
 * kind.
 */
public final class ApplicationCallback implements Consumer, Action {

   public final int kind;
   public final MainApplication application;

   public ApplicationCallback(MainApplication application, int kind) {
      this.kind = kind;
      this.application = application;
   }

   @Override
   public final void run() {
      MainApplication.runOnActivityUiThread(application);
   }

   @Override
   public final void accept(Object value) {
      // Kind 0 expects a CatalogEvent, and every other kind is treated as an error carrying a
      // Throwable. A value of the wrong type throws ClassCastException.
      switch (kind){
         case 0:
            MainApplication.onEntriesEvent(application, (CatalogEvent)value);
            return;
         case 1:
         default:
            MainApplication.onStartError(application, (Throwable)value);
      }
   }
}
