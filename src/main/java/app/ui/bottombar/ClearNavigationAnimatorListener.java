package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ClearNavigationAnimatorListener extends AnimatorListenerAdapter {

  public final AnimatedBottomAppBar bottomBar;

  public ClearNavigationAnimatorListener(final AnimatedBottomAppBar bottomBar) {
    this.bottomBar = bottomBar;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    // Runs on normal end and after a cancel, so menuAnimator is always cleared.
    this.bottomBar.menuAnimator = null;
  }
}
