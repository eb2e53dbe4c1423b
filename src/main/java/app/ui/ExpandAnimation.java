/*
 * Drives a view's height from 0 toward targetHeight as the animation runs, and lays the view out
 * again on each frame.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

/**
 * Grows a panel to its measured height; at the last frame the height becomes WRAP_CONTENT, so it
 * follows its content afterwards.
 */
public class ExpandAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public ExpandAnimation(OrdersReportsInterval_Activity activity, View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height is targetHeight scaled by progress and truncated. For example, 300 px at 0.5
        // gives 150 px. At exactly 1 the height becomes WRAP_CONTENT instead of a fixed 300.
        view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        // Without this call the new height would not take effect on this frame.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change during the animation.
        return true;
    }
}
