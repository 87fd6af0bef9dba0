/*
 * get() unboxes the Integer from the stored provider and passes it to initialSubject, so the
 * returned BehaviorSubject replays that value to each new subscriber until another value is
 * emitted.
 */
package app.di2;

import io.reactivex.subjects.BehaviorSubject;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntProvider implements Factory {

  public final Provider<Integer> intProvider;

  public IntProvider(final MainController.Placeholder module, final Provider<Integer> intProvider) {
    this.intProvider = intProvider;
  }

  @Override
  public final Object get() {
    return initialSubject(intProvider.get());
  }

  /**
   * Each call creates a new BehaviorSubject seeded with the given value.
   */
  public static BehaviorSubject<Integer> initialSubject(final int value) {
    return BehaviorSubject.createDefault(value);
  }
}
