package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ClearFabAnimatorListener extends AnimatorListenerAdapter {

  public final AnimatedBottomAppBar bottomBar;

  public ClearFabAnimatorListener(final AnimatedBottomAppBar bottomBar) {
    this.bottomBar = bottomBar;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    // Runs on normal end and after a cancel, so modeAnimator is always cleared.
    this.bottomBar.modeAnimator = null;
  }
}
