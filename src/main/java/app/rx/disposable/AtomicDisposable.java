/*
 * A Disposable stored in an AtomicReference, whose behaviour is fixed by mode at construction.
 * Mode 0, from the Runnable constructor, holds a task that dispose runs at most once; it counts as
 * disposed once the reference is null. Mode 1 holds another Disposable and uses DisposableHelper,
 * whose DISPOSED sentinel marks it as finished. In mode 1, replace swaps the held Disposable for a
 * new one.
 */
package app.rx.disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class AtomicDisposable extends AtomicReference implements Disposable {
    public AtomicDisposable() {
        super();
        // Mode 1 with an empty reference; it is not disposed until dispose stores the sentinel.
        mode = 1;
    }

    public final int mode;

    public final boolean isDisposed() {
        return switch (mode) {
            case 0 -> get() == null;
            default -> DisposableHelper.isDisposed((Disposable) get());
        };
    }

    @Override
    public final void dispose() {
        switch (mode) {
            case 0:
                if (get() != null) {
                    // getAndSet lets only one of several racing callers receive the task, so the
                    // Runnable runs once.
                    final Object task = getAndSet(null);
                    if (task != null) {
                        ((Runnable) task).run();
                    }
                }
                return;
            default:
                // Stores the DISPOSED sentinel and disposes whatever Disposable was held.
                DisposableHelper.dispose(this);
        }
    }


    public AtomicDisposable(AtomicDisposable source) {
        super();
        mode = 1;
        lazySet(source);
    }


    public AtomicDisposable(Runnable task) {
        super(task);
        mode = 0;
    }

    @Override
    public final String toString() {
        switch (mode) {
            case 0:
                return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
            default: return super.toString();
        }
    }

    /**
     * Swaps in next with compare-and-set, then disposes the Disposable it replaced.
     */
    public final void replace(Disposable next) {
        for (;;) {
            final Disposable current = (Disposable) get();
            if (current == DisposableHelper.DISPOSED) {
                break;
            }
            boolean success;
            for (;;) {
                if (compareAndSet(current, next)) {
                    success = true;
                    break;
                }
                // The reference changed under us, so the outer loop re-reads current and tries
                // again.
                if (get() != current) {
                    success = false;
                    break;
                }
            }

            if (success) {
                if (current != null) {
                    current.dispose();
                }
                return;
            }
        }

        // Reached only when the container is already disposed; next is disposed at once so it is
        // not left running.
        if (next != null) {
            next.dispose();
        }
    }
}
