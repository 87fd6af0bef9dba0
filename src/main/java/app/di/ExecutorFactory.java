package app.di;

import app.module.MathUtil;
import j4.a_2;
import w4.d_2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory implements h4.b_2 {
   public final MathUtil module;
   public final int mode;

   public final i4.n_2 createExecutor() {
      switch (mode) {
         case 0: {
            module.getClass();
            // Two core threads, growing to four, with extra threads ending after 5 idle seconds.
            // Extra threads start only once 20 tasks are queued. With the queue full and four
            // threads busy, the default policy rejects further tasks with
            // RejectedExecutionException.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue(20));
            i4.n_2 defaultScheduler = c5.a_2.a;
            d_2 scheduler = new d_2(executor);
            return scheduler;
         }
         // Modes 1 and 2 return the same a_2.a() result.
         case 1: {
            module.getClass();
            return a_2.a();
         }
         case 2: {
            module.getClass();
            return a_2.a();
         }
         default: {
            module.getClass();
            i4.n_2 ioScheduler = c5.a_2.c;
            o5.b_2.c("io()", ioScheduler);
            return ioScheduler;
         }
      }
   }

   public ExecutorFactory(MathUtil module, int mode) {
      super();
      this.mode = mode;
      this.module = module;
   }

   @Override
   public final Object get() {
      // Each branch only delegates; the switch inside createExecutor decides what is built.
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
