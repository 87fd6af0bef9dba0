package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class ClearNavigationAnimatorListener extends AnimatorListenerAdapter {

  public final BottomAppBar bottomBar;

  public ClearNavigationAnimatorListener(final BottomAppBar bottomBar) {
    this.bottomBar = bottomBar;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    // Runs on normal end and after a cancel, so R is always cleared.
    this.bottomBar.R = null;
  }
}
