package app.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Passes each frame's interpolated progress to the layout's setAnimationProgress, so the layout's
 * progress drawing follows this animation's timing.
 */
public class SwipeRefreshAnimation extends Animation {
    public final SwipeRefreshLayout layout;

    public SwipeRefreshAnimation(SwipeRefreshLayout swipeRefreshLayout) {
        this.layout = swipeRefreshLayout;
    }

    @Override
    public void applyTransformation(float f, Transformation transformation) {
        this.layout.setAnimationProgress(f);
    }
}
