/*
 * Completable that gives each subscriber a SourceEmitter and then runs the stored
 * CompletableOnSubscribe with it, so the task signals completion or failure through the emitter.
 * SourceEmitter holds the task's registered resource in its own reference and swaps in DISPOSED on
 * the first terminal signal. As a result only one of onComplete and onError reaches the observer,
 * and the resource is then disposed.
 */
package completable;

import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Cancellable;

import io.reactivex.internal.disposables.CancellableDisposable;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Completable;

import io.reactivex.CompletableEmitter;

import io.reactivex.CompletableObserver;

import io.reactivex.CompletableOnSubscribe;

public final class EmitterCompletable extends Completable {

  public final CompletableOnSubscribe source;

  public EmitterCompletable(final CompletableOnSubscribe source) {
    this.source = source;
  }

  @Override
  protected final void subscribeActual(final CompletableObserver s) {
    final SourceEmitter parent = new SourceEmitter(s);
    // onSubscribe comes before the task runs so the observer can dispose the emitter while the
    // task is still working.
    s.onSubscribe(parent);
    try {
      source.subscribe(parent);
    } catch (final Throwable ex) {
      // Non-fatal exceptions thrown by the task become onError; if already terminated, they go to
      // RxJavaPlugins.
      Exceptions.throwIfFatal(ex);
      parent.onError(ex);
    }
  }

  public static final class SourceEmitter extends AtomicReference<Disposable> implements CompletableEmitter, Disposable {

    public final CompletableObserver downstream;

    public SourceEmitter(final CompletableObserver downstream) {
      this.downstream = downstream;
    }

    @Override
    public final void onComplete() {
      final Object o = get();
      if (o != DisposableHelper.DISPOSED) {
        // getAndSet makes the terminal step atomic: if two threads both pass the first check, only
        // the one that sees a non-DISPOSED old value calls downstream.
        Disposable d = (Disposable) getAndSet(DisposableHelper.DISPOSED);
        if (d != DisposableHelper.DISPOSED) {
          try {
            downstream.onComplete();
          } finally {
            // Disposed in finally, so the resource is released even when downstream.onComplete
            // throws; null means the task never registered one.
            if (d != null) {
              d.dispose();
            }
          }
        }
      }
    }

    @Override
    public final void onError(final Throwable error) {
      if (!tryOnError(error)) {
        RxJavaPlugins.onError(error);
      }
    }

    @Override
    public final boolean tryOnError(final Throwable error) {
      // A null error is swapped for a NullPointerException, so downstream never receives null.
      final Throwable e = error == null
          ? new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")
          : error;
      boolean disposed;
      final Object o = get();
      if (o == DisposableHelper.DISPOSED) {
        disposed = false;
      } else {
        Disposable d = (Disposable) getAndSet(DisposableHelper.DISPOSED);
        if (d == DisposableHelper.DISPOSED) {
          disposed = false;
        } else {
          disposed = true;
          try {
            downstream.onError(e);
          } finally {
            if (d != null) {
              d.dispose();
            }
          }
        }
      }
      // True only when this call delivered the error downstream; onError sends every false case to
      // RxJavaPlugins.
      return disposed;
    }

    @Override
    public final void setDisposable(final Disposable d) {
      // DisposableHelper.set disposes any previously registered resource, and disposes the new one
      // immediately if the emitter is already disposed or terminated.
      DisposableHelper.set(this, d);
    }

    @Override
    public final void setCancellable(final Cancellable c) {
      setDisposable(new CancellableDisposable(c));
    }

    @Override
    public final boolean isDisposed() {
      return DisposableHelper.isDisposed(get());
    }

    @Override
    public final void dispose() {
      DisposableHelper.dispose(this);
    }

    @Override
    public final String toString() {
      return String.format("%s{%s}", new Object[] {
          SourceEmitter.class.getSimpleName(),
          super.toString(),
      });
    }
  }
}
