/*
 * Applies each frame of a ValueAnimator to a layout parameter: a panel's height in
 * RouteAnimationMap_Activity, or a FloatingActionButton's right margin. The kind field, fixed by
 * the constructor, chooses the branch and tells how target is cast. The animator must produce
 * Integer values.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

public final class SummaryAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Chooses both the branch in onAnimationUpdate and the type target is cast to.
     */
    public final int kind;
    public final Object target;

    // Kinds 0 and 1 resize the activity's panel height; any other kind moves the button's right margin
    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0: {
                RouteAnimationMap_Activity routeAnimationMap_Activity = (RouteAnimationMap_Activity) this.target;
                // Unboxing requires Integer animated values; an animator producing floats would
                // fail this cast.
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = routeAnimationMap_Activity.panelLayout.getLayoutParams();
                layoutParams.height = intValue;
                // Setting the height field alone does not request a layout pass, so the params are
                // reassigned to apply the change.
                routeAnimationMap_Activity.panelLayout.setLayoutParams(layoutParams);
                return;
            }
            case 1: {
                RouteAnimationMap_Activity routeAnimationMap_Activity2 = (RouteAnimationMap_Activity) this.target;
                int intValue2 = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams2 = routeAnimationMap_Activity2.panelLayout.getLayoutParams();
                layoutParams2.height = intValue2;
                routeAnimationMap_Activity2.panelLayout.setLayoutParams(layoutParams2);
                return;
            }
            default: {
                ImageButton floatingActionButton = (FloatingActionButton) this.target;
                int intValue3 = (Integer) valueAnimator.getAnimatedValue();
                // Requires the button's parent to supply MarginLayoutParams, or the cast fails.
                ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) floatingActionButton.getLayoutParams();
                // Left, top and bottom margins are kept; only the right margin follows the
                // animated value.
                layoutParams3.setMargins(layoutParams3.leftMargin, layoutParams3.topMargin, intValue3, layoutParams3.bottomMargin);
                floatingActionButton.setLayoutParams(layoutParams3);
                return;
            }
        }
    }

    public SummaryAnimatorListener(FloatingActionButton floatingActionButton) {
        // Kind 2 falls through to the default margin branch.
        this.kind = 2;
        this.target = floatingActionButton;
    }

    /**
     * Callers should pass 0 or 1; any other kind reaches the default branch, which casts the
     * activity to FloatingActionButton.
     */
    public SummaryAnimatorListener(RouteAnimationMap_Activity routeAnimationMap_Activity, int kind) {
        this.kind = kind;
        this.target = routeAnimationMap_Activity;
    }
}
