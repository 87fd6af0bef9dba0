/*
 * Subscribes to every CompletableSource the iterable yields, all at the same time. It completes
 * once all of them have completed and fails on the first error. The subscribing loop and all inner
 * sources share one CompositeDisposable, one counter and one MergeObserver, and the loop's own
 * unit in the counter prevents completion while sources are still being pulled from the iterator.
 */
package completable;

import io.reactivex.Completable;

import io.reactivex.CompletableObserver;

import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.disposables.Disposable;

import io.reactivex.plugins.RxJavaPlugins;

public final class IterableMergeCompletable extends Completable {

  public final Iterable<? extends CompletableSource> sources;

  public IterableMergeCompletable(final ArrayList sources) {
    this.sources = sources;
  }

  @Override
  protected final void subscribeActual(final CompletableObserver s) {
    final CompositeDisposable set = new CompositeDisposable();
    s.onSubscribe(set);

    Iterator<? extends CompletableSource> iterator;
    try {
      iterator = sources.iterator();
      // A null iterator fails the subscriber at once, before any source is subscribed.
      ObjectHelper.requireNonNull(iterator, "The source iterator returned is null");
    } catch (final Throwable e) {
      Exceptions.throwIfFatal(e);
      s.onError(e);
      return;
    }

    // Starts at one for this loop; every subscribed source adds one more.
    final AtomicInteger wip = new AtomicInteger(1);
    final MergeObserver inner = new MergeObserver(s, set, wip);

    while (!set.isDisposed()) {
      boolean b;

      try {
        b = iterator.hasNext();
      } catch (final Throwable e) {
        Exceptions.throwIfFatal(e);
        // Disposing the set first cancels the sources already subscribed before the error is
        // passed on.
        set.dispose();
        inner.onError(e);
        return;
      }

      if (!b) {
        // Releases the loop's unit. With an empty iterable the counter goes from 1 to 0 and the
        // observer completes at once; with two sources still running it goes from 3 to 2, and the
        // last source to finish completes it.
        inner.onComplete();
        return;
      }

      if (set.isDisposed()) {
        return;
      }

      CompletableSource next;
      try {
        Object o = iterator.next();
        ObjectHelper.requireNonNull(o, "The iterator returned a null CompletableSource");
        next = (CompletableSource) o;
      } catch (final Throwable e) {
        Exceptions.throwIfFatal(e);
        set.dispose();
        inner.onError(e);
        return;
      }

      if (set.isDisposed()) {
        return;
      }

      // Incremented before subscribe because a source that completes synchronously inside
      // subscribe decrements straight away and must not bring the count to zero early.
      wip.getAndIncrement();
      next.subscribe(inner);
    }
  }

  public static final class MergeObserver extends AtomicBoolean implements CompletableObserver {

    public final CompletableObserver downstream;

    public final CompositeDisposable disposables;

    public final AtomicInteger remaining;

    public MergeObserver(final CompletableObserver downstream, final CompositeDisposable disposables, final AtomicInteger remaining) {
      this.downstream = downstream;
      this.disposables = disposables;
      this.remaining = remaining;
    }

    @Override
    public final void onComplete() {
      // The AtomicBoolean lets only one terminal event through, so after an error a later count of
      // zero does not also signal completion.
      if (remaining.decrementAndGet() == 0 && compareAndSet(false, true)) {
        downstream.onComplete();
      }
    }

    @Override
    public final void onSubscribe(final Disposable disposable) {
      disposables.add(disposable);
    }

    @Override
    public final void onError(final Throwable e) {
      disposables.dispose();
      if (compareAndSet(false, true)) {
        downstream.onError(e);
      } else {
        // A second error can no longer go downstream, so it is sent to the global RxJavaPlugins
        // handler.
        RxJavaPlugins.onError(e);
      }
    }
  }
}
