package completable;

import app.handler.ProgressObserver;

import reactive.BaseCompletable;

import reactive.CompletionObserver;

import reactive.CompletionSource;

import reactive.Flow;

import java.util.concurrent.atomic.AtomicReference;

import app.rx.disposable.AtomicDisposable;

import disposable.DisposeHandle;

import disposal.DisposalHelper;

/**
 * Subscribes to the source inside a task passed to subscribeFunction.schedule, so subscription
 * happens wherever that task runs.
 */
public final class ScheduledCompletable extends BaseCompletable {

  public final CompletionSource source;

  public final Flow subscribeFunction;

  public ScheduledCompletable(final ProgressObserver source, final Flow subscribeFunction) {
    this.source = source;
    this.subscribeFunction = subscribeFunction;
  }

  @Override
  public final void handleSubscribe(final CompletionObserver s) {
    final ScheduledObserver parent = new ScheduledObserver(s, source);
    s.onSubscribe(parent);
    // onSubscribe goes out first, so downstream can dispose before the task runs; the returned
    // handle is kept in task so dispose also cancels the pending run.
    final DisposeHandle subscribeTo = subscribeFunction.schedule(parent);
    AtomicDisposable d = parent.task;
    DisposalHelper.replace(d, subscribeTo);
  }

  public static final class ScheduledObserver extends AtomicReference<DisposeHandle> implements CompletionObserver, DisposeHandle, Runnable {

    public final CompletionObserver downstream;

    public final CompletionSource scheduledSource;

    public final AtomicDisposable task;

    public ScheduledObserver(final CompletionObserver downstream, final CompletionSource source) {
      this.downstream = downstream;
      this.scheduledSource = source;
      task = new AtomicDisposable();
    }

    @Override
    public final void onComplete() {
      downstream.onComplete();
    }

    @Override
    public final void onSubscribe(final DisposeHandle disposable) {
      // Keeps the source's handle; dispose releases both it and the scheduled task.
      DisposalHelper.setOnce(this, disposable);
    }

    @Override
    public final void dispose() {
      DisposalHelper.dispose(this);
      task.dispose();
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
