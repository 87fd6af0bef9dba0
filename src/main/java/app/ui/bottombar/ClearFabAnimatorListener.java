package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class ClearFabAnimatorListener extends AnimatorListenerAdapter {

  public final BottomAppBar bottomBar;

  public ClearFabAnimatorListener(final BottomAppBar bottomBar) {
    this.bottomBar = bottomBar;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    // Runs on normal end and after a cancel, so S is always cleared.
    this.bottomBar.S = null;
  }
}
