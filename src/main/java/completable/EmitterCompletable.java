package completable;

import util.MathUtil;

import java.util.concurrent.atomic.AtomicReference;

import disposable.DisposeHandle;

import disposal.DisposalHelper;

import hooks.ErrorHooks;

import reactive.BaseCompletable;

import reactive.CompletionEmitter;

import reactive.CompletionObserver;

import tasks.CompletionTask;

/**
 * Hands each subscriber an emitter and runs the task against it; at most one terminal event
 * reaches downstream.
 */
public final class EmitterCompletable extends BaseCompletable {

  public final CompletionTask source;

  public EmitterCompletable(final CompletionTask source) {
    this.source = source;
  }

  @Override
  public final void handleSubscribe(final CompletionObserver s) {
    final SourceEmitter parent = new SourceEmitter(s);
    s.onSubscribe(parent);
    try {
      source.run(parent);
    } catch (final Throwable ex) {
      // Non-fatal exceptions thrown by the task become onError; if already terminated, they go to
      // ErrorHooks.
      MathUtil.throwIfFatal(ex);
      parent.onError(ex);
    }
  }

  public static final class SourceEmitter extends AtomicReference<DisposeHandle> implements CompletionEmitter, DisposeHandle {

    public final CompletionObserver downstream;

    public SourceEmitter(final CompletionObserver downstream) {
      this.downstream = downstream;
    }

    @Override
    public final void onComplete() {
      final Object o = get();
      if (o != DisposalHelper.DISPOSED) {
        // getAndSet makes termination one-shot even under a race; the loser sees DISPOSED and
        // emits nothing.
        DisposeHandle d = (DisposeHandle) getAndSet(DisposalHelper.DISPOSED);
        if (d != DisposalHelper.DISPOSED) {
          try {
            downstream.onComplete();
          } finally {
            // Disposed in finally, so the stored handle is released even if downstream throws.
            if (d != null) {
              d.dispose();
            }
          }
        }
      }
    }

    @Override
    public final void onError(final Throwable error) {
      final Throwable e = error == null
          ? new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")
          : error;
      boolean disposed;
      final Object o = get();
      if (o == DisposalHelper.DISPOSED) {
        disposed = false;
      } else {
        DisposeHandle d = (DisposeHandle) getAndSet(DisposalHelper.DISPOSED);
        if (d == DisposalHelper.DISPOSED) {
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
      // An error after termination or disposal is passed to the global hook.
      if (!disposed) {
        ErrorHooks.onError(error);
      }
    }

    @Override
    public final boolean isDisposed() {
      return DisposalHelper.isDisposed(get());
    }

    @Override
    public final void dispose() {
      DisposalHelper.dispose(this);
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
