/*
 * get() takes the BehaviorSubject from the stored provider and wraps it with hide(), so consumers
 * still receive the latest value and later ones but cannot cast back to the subject to call
 * onNext.
 */
package app.di2;

import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubjectProvider implements Factory {

  public final Provider<BehaviorSubject<Integer>> subjectProvider;

  public SubjectProvider(final MainController.Placeholder module, final Provider<BehaviorSubject<Integer>> subject) {
    this.subjectProvider = subject;
  }

  @Override
  public final Object get() {
    return subject(subjectProvider.get());
  }

  /**
   * Each call returns a new hide() view of that same subject.
   */
  public static Observable<Integer> subject(final BehaviorSubject<Integer> subject) {
    return subject.hide();
  }
}
