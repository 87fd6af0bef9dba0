/*
 * Dagger factory that supplies an RxJava Scheduler picked by mode: 0 a new bounded thread pool, 1
 * and 2 the Android main thread, anything else the shared io() scheduler. get() only forwards to
 * createExecutor, so every mode goes through the same switch.
 */
package app.di;

import dagger.internal.Factory;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import app.module.AppModule;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory implements Factory {
   public final AppModule module;
   public final int mode;

   public final Scheduler createExecutor() {
      switch (mode) {
         case 0: {
            module.getClass();
            // Each call builds a new pool with two core threads, four at most, a five-second idle
            // timeout for the extra threads, and a queue of 20. Extra threads start only once the
            // queue is full. With 2 tasks running and 20 queued, two more threads start, and a
            // 25th pending task is rejected with RejectedExecutionException under the default
            // policy.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue(20));
            Scheduler scheduler = Schedulers.from(executor);
            return scheduler;
         }
         // Modes 1 and 2 return the same AndroidSchedulers.mainThread() result.
         case 1: {
            module.getClass();
            return AndroidSchedulers.mainThread();
         }
         case 2: {
            module.getClass();
            return AndroidSchedulers.mainThread();
         }
         default: {
            module.getClass();
            Scheduler ioScheduler = Schedulers.io();
            Intrinsics.checkNotNullExpressionValue(ioScheduler, "io()");
            return ioScheduler;
         }
      }
   }

   public ExecutorFactory(AppModule module, int mode) {
      super();
      this.mode = mode;
      this.module = module;
   }

   @Override
   public final Object get() {
      switch (this.mode) {
         case 0:
            return this.createExecutor();
         case 1:
            return this.createExecutor();
         case 2:
            return this.createExecutor();
         default:
            return this.createExecutor();
      }
   }
}
