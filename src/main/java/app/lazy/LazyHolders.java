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
    public static final Scheduler trampolineScheduler;
    public static final Scheduler ioScheduler;
    public static final Scheduler singleScheduler;
    public static final Scheduler computationScheduler;

    /**
     * Each holder builds its instance only when the holder class is first touched, which happens
     * only through the matching callable.
     */
    public static final class IoHolder {

        public static final NewThreadScheduler instance = new NewThreadScheduler();

    }

    public static final class ComputeHolder {

        public static final IoScheduler instance = new IoScheduler();

    }

    public static final class SingleThreadHolder {

        public static final ComputationScheduler instance = new ComputationScheduler();

    }

    public static final class TimerCallable implements Callable {
        @Override
        public final Object call() {
            return SingleThreadHolder.instance;
        }
    }

    public static final class TrampolineHolder {

        public static final SingleScheduler instance = new SingleScheduler();

    }

    public static final class ExecutorCallable implements Callable {
        @Override
        public final Object call() {
            return TrampolineHolder.instance;
        }
    }

    public static final class IoCallable implements Callable {
        @Override
        public final Object call() {
            return IoHolder.instance;
        }
    }

    public static final class ComputeCallable implements Callable {
        @Override
        public final Object call() {
            return ComputeHolder.instance;
        }
    }

    static {
        // ioScheduler is built from TimerCallable (single-thread holder), singleScheduler from
        // ComputeCallable, and computationScheduler from IoCallable.
        trampolineScheduler = RxJavaPlugins.initSingleScheduler(new ExecutorCallable());
        ioScheduler = RxJavaPlugins.initComputationScheduler(new TimerCallable());
        singleScheduler = RxJavaPlugins.initIoScheduler(new ComputeCallable());
        // reading the instance makes sure TrampolineScheduler is initialized first
        TrampolineScheduler initialized = TrampolineScheduler.instance();
        // Must stay after the TrampolineScheduler.instance() read.
        computationScheduler = RxJavaPlugins.initNewThreadScheduler(new IoCallable());
    }
}
