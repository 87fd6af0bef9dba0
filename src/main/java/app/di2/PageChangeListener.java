package app.di2;

import androidx.viewpager.widget.ViewPager;

import io.reactivex.subjects.BehaviorSubject;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {

  public final MainController.Presenter owner;

  public PageChangeListener(final MainController.Presenter owner) {
    this.owner = owner;
  }

  @Override public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

  /**
   * Pager states other than dragging re-emit the last selected page.
   */
  @Override
  public final void onPageScrollStateChanged(final int state) {
    final BehaviorSubject<Integer> subject = owner.subject;
    final int initialPage;
    // While the pager is being dragged (state 1) no page is reported.
    if (state == 1) {
      initialPage = -1;
    } else {
      initialPage = owner.initialPage;
    }
    subject.onNext(initialPage);
  }

  @Override
  public final void onPageSelected(final int position) {
    // Stored first so later onPageScrollStateChanged() calls re-emit this page; every selection
    // also emits GPS_QUESTION.
    owner.initialPage = position;
    owner.subject.onNext(position);
    owner.stateSubject.onNext(app.di2.PromptKind.GPS_QUESTION);
  }
}
