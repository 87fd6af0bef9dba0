/*
 * Builds four RxJava schedulers once, in the static initialiser, and keeps them in constants. Each
 * one goes through its RxJavaPlugins init hook, which gets a Callable that returns a singleton
 * from a nested holder class. A holder is only loaded when its callable's call runs, so its
 * scheduler is only built if that call is made.
 */
package app.lazy;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class LazyHolders {
    /**
     * The four fields are assigned only in the static block below, each to whatever its plugin
     * init hook returns.
     */
    public static final Scheduler singleScheduler;
    public static final Scheduler computationScheduler;
    public static final Scheduler ioScheduler;
    public static final Scheduler newThreadScheduler;

    public static final class NewThreadHolder {

        /**
         * Built when NewThreadHolder is first loaded, which happens when NewThreadCallable.call is
         * invoked.
         */
        public static final NewThreadScheduler instance = new NewThreadScheduler();

    }

    public static final class IoHolder {

        public static final IoScheduler instance = new IoScheduler();

    }

    public static final class ComputationHolder {

        public static final ComputationScheduler instance = new ComputationScheduler();

    }

    /**
     * Raw Callable that passes the lazily built computation scheduler to RxJavaPlugins.
     */
    public static final class ComputationCallable implements Callable {
        @Override
        public final Object call() {
            return ComputationHolder.instance;
        }
    }

    public static final class SingleHolder {

        public static final SingleScheduler instance = new SingleScheduler();

    }

    public static final class SingleCallable implements Callable {
        @Override
        public final Object call() {
            return SingleHolder.instance;
        }
    }

    public static final class NewThreadCallable implements Callable {
        @Override
        public final Object call() {
            return NewThreadHolder.instance;
        }
    }

    public static final class IoCallable implements Callable {
        @Override
        public final Object call() {
            return IoHolder.instance;
        }
    }

    static {
        // Each init call hands its callable to any installed init handler, and otherwise calls it
        // and requires a non-null result.
        singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleCallable());
        computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationCallable());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoCallable());
        // reading the instance makes sure TrampolineScheduler is initialized first
        TrampolineScheduler initialized = TrampolineScheduler.instance();
        // Must stay after the TrampolineScheduler.instance() read.
        newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());
    }
}
