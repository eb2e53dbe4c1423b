/*
 * Ends the held animator when the cancel callback fires, so cancelling jumps the animation to its
 * final state instead of leaving it partway.
 */
package app.ui;

import android.animation.Animator;

public class AnimatorCancelListener implements ContextHolder.OnCancelListener {
  public final Animator animator;

  public AnimatorCancelListener(final androidx.fragment.app.Fragment fragment, final Animator animator) {
    this.animator = animator;
  }

  @Override
  public void onCancel() {
    this.animator.end();
  }
}
