package app.di2;

import subjects.ByteSink;

import factory.Injectable;

import inject.InstanceProvider;

public final class IntProvider implements Injectable {

  public final InstanceProvider<Integer> intProvider;

  public IntProvider(final MainController.Placeholder module, final InstanceProvider<Integer> intProvider) {
    this.intProvider = intProvider;
  }

  @Override
  public final Object get() {
    // Unboxing to int throws NullPointerException if the provider yields null.
    return initialSubject(intProvider.get());
  }

  /**
   * Each call creates a new ByteSink seeded with the given value.
   */
  public static ByteSink<Integer> initialSubject(final int i) {
    return ByteSink.withInitial(i);
  }
}
