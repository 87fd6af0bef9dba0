package app.handler;

import i4.j_2;

import java.util.ArrayList;
import java.util.List;

public final class ProgressObserver extends i4.a_2 {
   public final PictureCache cache;
   public final j_2 observer;
   public final List names;

   @Override
   public final void b(i4.c_2 emitter) {
      try {
         // Each call raises the shared counter by one before computing. For example, the 3rd of 12
         // names gives 3 / 12 * 100 = 25.
         int progress = Math.round((float)this.cache.loadedCount.incrementAndGet() / (float)this.names.size() * 100.0F);
         // The result stays within 0 to 100, and so fits a byte, while the counter is no larger
         // than the number of names.
         byte percent = (byte)progress;
         this.observer.c((byte)percent);
         emitter.a();
      } catch (Exception e) {
         emitter.onError(e);
      }
   }

   public ProgressObserver(PictureCache cache, u4.c_2.a_2 observer, ArrayList names) {
      this.cache = cache;
      this.observer = observer;
      this.names = names;
   }
}
