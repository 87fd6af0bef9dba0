package app.di2;

import subjects.ByteSink;

import factory.Injectable;

import inject.InstanceProvider;

import observables.SubjectObservable;

public final class SubjectProvider implements Injectable {

  public final InstanceProvider<ByteSink<Integer>> subjectProvider;

  public SubjectProvider(final MainController.Placeholder module, final InstanceProvider<ByteSink<Integer>> subject) {
    this.subjectProvider = subject;
  }

  @Override
  public final Object get() {
    return subject(subjectProvider.get());
  }

  /**
   * Each call wraps the given ByteSink in a new SubjectObservable around that same sink.
   */
  public static SubjectObservable<Integer> subject(final ByteSink<Integer> subject) {
    return new SubjectObservable<>(subject);
  }
}
