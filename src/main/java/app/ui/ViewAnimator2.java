package app.ui;

import android.view.View;
import ps.BaseTask;

/**
 * Abstract runnable animation task that holds its config, its start and end values, the target
 * View and a listener.
 */
public abstract class ViewAnimator2 extends BaseTask implements Runnable {

  public AnimationConfig config;
  /**
   * Two-element buffer allocated once for each animator.
   */
  public float[] position = new float[2];
  public float startValue = 0;
  public float endValue = 0;

  public AnimationListener owner;
  public View view;

  public ViewAnimator2(AnimationConfig config, float startValue, float endValue, AnimationListener owner, View view) {
    this.config     = config;
    this.startValue = startValue;
    this.endValue   = endValue;
    this.owner      = owner;
    this.view       = view;
  }
}
