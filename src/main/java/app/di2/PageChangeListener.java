package app.di2;

import androidx.viewpager.widget.ViewPager;

import subjects.ByteSink;

public final class PageChangeListener implements ViewPager.i_2 {

  public final MainController.Presenter owner;

  public PageChangeListener(final MainController.Presenter owner) {
    this.owner = owner;
  }

  @Override public final void c(final float f, final int i) {}

  /**
   * Pager states other than dragging re-emit the last selected page.
   */
  @Override
  public final void a(final int i) {
    final ByteSink<Integer> subject = owner.subject;
    final int initialPage;
    // While the pager is being dragged (state 1) no page is reported.
    if (i == 1) {
      initialPage = -1;
    } else {
      initialPage = owner.initialPage;
    }
    subject.emit(initialPage);
  }

  @Override
  public final void b(final int i) {
    // Stored first so later a() calls re-emit this page; every selection also emits GPS_QUESTION.
    owner.initialPage = i;
    owner.subject.emit(i);
    owner.stateSubject.emit(app.di2.PromptKind.GPS_QUESTION);
  }
}
