/*
 * Each frame writes a new height into the view's layout params and requests a layout pass. The
 * last frame hides the view instead, so its layout height stays at whatever the previous frame
 * set.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

/**
 * Shrinks a panel from its height to 0, then hides it (GONE).
 */
public class CollapseAnimation extends Animation {
    public final View view;
    public final int initialHeight;

    public CollapseAnimation(OrdersReportsInterval_Activity activity, View view, int initialHeight) {
        this.view = view;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // At time 0.25 with an initial height of 200 px, the height is 200 − 50 = 150.
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change while the animation runs.
        return true;
    }
}
