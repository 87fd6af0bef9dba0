/*
 * A Completable that, on each subscription, counts one more loaded picture in the cache's counter,
 * emits the percentage done through the emitter, then completes; an exception from either step
 * goes to onError.
 */
package app.handler;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public final class ProgressObserver extends Completable {
   public final PictureCache cache;
   public final ObservableEmitter emitter;
   public final List names;

   @Override
   protected final void subscribeActual(CompletableObserver observer) {
      try {
         // Example: when the counter reaches 3 with 8 names, 3/8*100 = 37.5, which rounds to 38.
         int progress = Math.round((float)this.cache.loadedCount.incrementAndGet() / (float)this.names.size() * 100.0F);
         byte percent = (byte)progress;
         this.emitter.onNext(percent);
         observer.onComplete();
      } catch (Exception e) {
         observer.onError(e);
      }
   }

   public ProgressObserver(PictureCache cache, ObservableEmitter emitter, ArrayList names) {
      this.cache = cache;
      this.emitter = emitter;
      this.names = names;
   }
}
