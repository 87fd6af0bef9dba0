package app.lazy;

import i4.n_2;

import java.util.concurrent.Callable;

import w4.o_2;

public final class LazyHolders {
    public static final n_2 trampolineScheduler;
    public static final n_2 ioScheduler;
    public static final n_2 singleScheduler;
    public static final n_2 computationScheduler;

    /**
     * Each holder builds its instance only when the holder class is first touched, which happens
     * only through the matching callable.
     */
    public static final class IoHolder {

        public static final w4.g_2 instance = new w4.g_2();

    }

    public static final class ComputeHolder {

        public static final w4.f_2 instance = new w4.f_2();

    }

    public static final class SingleThreadHolder {

        public static final w4.b_2 instance = new w4.b_2();

    }

    public static final class TimerCallable implements Callable {
        @Override
        public final Object call() {
            return SingleThreadHolder.instance;
        }
    }

    public static final class TrampolineHolder {

        public static final w4.n_2 instance = new w4.n_2();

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
        trampolineScheduler = b5.a_2.a(new ExecutorCallable());
        ioScheduler = b5.a_2.a(new TimerCallable());
        singleScheduler = b5.a_2.a(new ComputeCallable());
        // reading the field makes sure o_2 is initialized first
        int initialized = o_2.b;
        // Must stay after the o_2.b read.
        computationScheduler = b5.a_2.a(new IoCallable());
    }
}
