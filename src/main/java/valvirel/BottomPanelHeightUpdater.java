/*
 * Drives the height of Map_Activity's bottom panel from a running ValueAnimator. Registered as the
 * animator's update listener, it copies each animated integer into the panel's layout height and
 * reapplies the layout params, so the panel resizes frame by frame. The stored mode selects a
 * switch branch, but every branch performs the same steps, so any mode value gives the same
 * effect.
 */
package valvirel;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.List;
import java.util.Objects;

/**
 * This code is responsible for bottomPanel animation
 * */

 public final class BottomPanelHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Set by the caller; it only picks among branches that behave identically, and any value
     * outside 0 to 2 falls to the default.
     */
    public final int mode;
    public final Map_Activity activity;

    public BottomPanelHeightUpdater(Map_Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0: {
                Map_Activity mapActivity = this.activity;
                List<Vehicle> list = Map_Activity.vehicles;
                Objects.requireNonNull(mapActivity);
                // Assumes the animator yields Integer values, as one built with
                // ValueAnimator.ofInt does; float values would fail this cast. For ofInt(0, 300)
                // at animated fraction 0.5, the height set here is 150.
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParam = mapActivity.bottomPanel.getLayoutParams();
                layoutParam.height = intValue;
                // Reassigning the params tells the view its layout changed; editing the height
                // field alone would not trigger a re-layout.
                mapActivity.bottomPanel.setLayoutParams(layoutParam);
                return;
            }
            case 1: {
                Map_Activity mapActivity = this.activity;
                List<Vehicle> list2 = Map_Activity.vehicles;
                Objects.requireNonNull(mapActivity);
                int intValue2 = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParam2 = mapActivity.bottomPanel.getLayoutParams();
                layoutParam2.height = intValue2;
                mapActivity.bottomPanel.setLayoutParams(layoutParam2);
                return;
            }
            case 2: {
                Map_Activity mapActivity = this.activity;
                List<Vehicle> list3 = Map_Activity.vehicles;
                Objects.requireNonNull(mapActivity);
                int intValue3 = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParam3 = mapActivity.bottomPanel.getLayoutParams();
                layoutParam3.height = intValue3;
                mapActivity.bottomPanel.setLayoutParams(layoutParam3);
                return;
            }
            default: {
                Map_Activity mapActivity = this.activity;
                List<Vehicle> list4 = Map_Activity.vehicles;
                Objects.requireNonNull(mapActivity);
                int intValue4 = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParam4 = mapActivity.bottomPanel.getLayoutParams();
                layoutParam4.height = intValue4;
                mapActivity.bottomPanel.setLayoutParams(layoutParam4);
                return;
            }
        }
    }
}
