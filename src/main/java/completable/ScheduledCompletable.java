/*
 * Subscribes to the stored source on the given Scheduler instead of the calling thread.
 * subscribeActual hands the observer a ScheduledObserver, schedules that object as a Runnable, and
 * stores the returned task handle in its SequentialDisposable. When run executes, it subscribes to
 * the source with itself, and terminal events pass straight through to the downstream observer.
 */
package completable;

import app.handler.ProgressObserver;

import io.reactivex.Completable;

import io.reactivex.CompletableObserver;

import io.reactivex.CompletableSource;

import io.reactivex.Scheduler;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.SequentialDisposable;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

public final class ScheduledCompletable extends Completable {

  public final CompletableSource source;

  public final Scheduler subscribeFunction;

  public ScheduledCompletable(final ProgressObserver source, final Scheduler subscribeFunction) {
    this.source = source;
    this.subscribeFunction = subscribeFunction;
  }

  @Override
  protected final void subscribeActual(final CompletableObserver s) {
    final ScheduledObserver parent = new ScheduledObserver(s, source);
    s.onSubscribe(parent);
    // If the observer already disposed during onSubscribe, the task holder is disposed, and
    // replace then disposes this scheduled handle at once.
    final Disposable subscribeTo = subscribeFunction.scheduleDirect(parent);
    SequentialDisposable d = parent.task;
    DisposableHelper.replace(d, subscribeTo);
  }

  public static final class ScheduledObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable, Runnable {

    public final CompletableObserver downstream;

    public final CompletableSource scheduledSource;

    public final SequentialDisposable task;

    public ScheduledObserver(final CompletableObserver downstream, final CompletableSource source) {
      this.downstream = downstream;
      this.scheduledSource = source;
      task = new SequentialDisposable();
    }

    @Override
    public final void onComplete() {
      downstream.onComplete();
    }

    @Override
    public final void onSubscribe(final Disposable disposable) {
      DisposableHelper.setOnce(this, disposable);
    }

    /**
     * Disposes both the upstream subscription received in onSubscribe and the scheduled task, so
     * disposal takes effect whether or not run has executed yet.
     */
    @Override
    public final void dispose() {
      DisposableHelper.dispose(this);
      task.dispose();
    }

    @Override
    public final boolean isDisposed() {
      // Reflects only the upstream reference: it stays false after scheduling and before
      // subscription, until dispose is called.
      return DisposableHelper.isDisposed(get());
    }

    @Override
    public final void onError(final Throwable e) {
      downstream.onError(e);
    }

    @Override
    public final void run() {
      scheduledSource.subscribe(this);
    }
  }
}
