/*
 * Rotates image views and grows or shrinks view heights, either animated or set at once. Expand
 * measures the view's wrapped content height and animates toward it, then restores wrap-content
 * height. Collapse animates from the current measured height down to a given height and can hide
 * the view afterwards. Both height animations pass each animated value to HeightAnimatorListener
 * and run an optional callback when the animation ends.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ViewAnimator {

    public void rotate(final ImageView iv, boolean animate, int start, int end, int duration) {
        if (animate) {
            // Pivots at half the view's width and half its height, so the image spins in place
            // around its centre.
            final RotateAnimation rotateAnimation =
                    new RotateAnimation(start, end,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            rotateAnimation.setDuration(duration);
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Keeps the end angle once the animation finishes; without this the image would snap
            // back to its start angle.
            rotateAnimation.setFillAfter(true);

            iv.startAnimation(rotateAnimation);
        } else {
            // The start angle is ignored here; the view jumps straight to the end angle.
            iv.setRotation(end);
        }
    }

    public void expand(final View v, boolean animate, TimeInterpolator interpolator, int start, int duration, Runnable runnable) {
        if (animate) {
            // Measures the view at its full content height, which becomes the animation's target
            // height.
            v.measure(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = v.getMeasuredHeight();
            final int targetHeight = height;
            // Shrinks the view before making it visible, so it does not appear at full height
            // before the first animation frame.
            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);

            // For example, with start 0 and a measured height of 200, the values run from 0 to 200
            // over duration milliseconds.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start, targetHeight);
            valueAnimator.addUpdateListener(new HeightAnimatorListener(v, 0));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restores wrap-content so the view can resize with later content changes
                    // instead of keeping the last animated pixel height.
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });

            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();
        } else {
            // Without animation the view takes the start height, not the measured height, and the
            // runnable is not run.
            v.getLayoutParams().height = start;
            v.requestLayout();
        }
    }

    public void collapse(final View v, boolean animate, TimeInterpolator interpolator, int end, int duration, boolean gone, Runnable runnable) {
        // Read before any animation starts; this is 0 if the view has never been measured.
        int initialHeight = v.getMeasuredHeight();
        if (animate) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, end);
            valueAnimator.addUpdateListener(new HeightAnimatorListener(v, 1));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The view is hidden only after the animation, so the shrink stays visible
                    // while it runs.
                    if (gone) {
                        v.setVisibility(View.GONE);
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });

            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();
        } else {
            // Without animation, the height and visibility change at once and the runnable runs
            // immediately.
            v.getLayoutParams().height = end;
            v.requestLayout();
            if (gone) {
                v.setVisibility(View.GONE);
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

}
