/*
 * When an animation ends without having been cancelled, shifts the action menu horizontally so it
 * sits against the outermost START-gravity child of the bar. In left-to-right layout that edge is
 * the largest child right side, starting from 0; in right-to-left it is the smallest child left
 * side, starting from the bar's measured width.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuViewTranslationListener extends AnimatorListenerAdapter {

  public final int alignmentMode;

  public final boolean animate;

  public final BottomAppBar bottomBar;

  public final ActionMenuView actionMenuView;

  /**
   * Set by onAnimationCancel; onAnimationEnd also runs after a cancel, so this flag is what keeps
   * a cancelled animation from moving the menu.
   */
  public boolean cancelled;

  public MenuViewTranslationListener(final BottomAppBar bottomBar, final ActionMenuView actionMenuView, final int alignmentMode, final boolean animate) {
    this.bottomBar = bottomBar;
    this.actionMenuView = actionMenuView;
    this.alignmentMode = alignmentMode;
    this.animate = animate;
  }

  @Override
  public final void onAnimationCancel(final Animator animation) {
    cancelled = true;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    if (!cancelled) {
      final BottomAppBar bottomAppBar = this.bottomBar;
      final ActionMenuView actionMenuView = this.actionMenuView;
      final boolean isRtl = ViewCompat.getLayoutDirection(bottomAppBar) == 1;
      int edge = isRtl ? bottomAppBar.getMeasuredWidth() : 0;
      for (int i = 0; i < bottomAppBar.getChildCount(); i++) {
        final View child = bottomAppBar.getChildAt(i);
        // Children whose horizontal gravity is START.
        final boolean isCorrectAlignment =
            child.getLayoutParams() instanceof Toolbar.LayoutParams
                && (((Toolbar.LayoutParams) child.getLayoutParams()).gravity & 0x800007) == 8388611;
        if (isCorrectAlignment) {
          if (isRtl) {
            edge = Math.min(edge, child.getLeft());
          } else {
            edge = Math.max(edge, child.getRight());
          }
        }
      }
      final int actionMenuViewEdge = isRtl ? actionMenuView.getRight() : actionMenuView.getLeft();
      // For example, left-to-right with a START child ending at 120 and the menu's left at 300
      // gives -180. This is applied only when alignmentMode is 1 and animate is set; otherwise the
      // translation is reset to 0.
      final int translationX = edge - actionMenuViewEdge;
      actionMenuView.setTranslationX(
          alignmentMode == 1 && animate
              ? translationX : 0);
    }
  }
}
