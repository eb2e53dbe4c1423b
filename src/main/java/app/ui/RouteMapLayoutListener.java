/*
 * Reacts to layout passes of the view it is attached to, pushing the new height into the
 * activity's shared state and the map padding.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

/**
 * Follows the size of the route animation's bottom panel: its height becomes the map's bottom
 * padding, and the value cells are fitted to its width again.
 */
public class RouteMapLayoutListener implements View.OnLayoutChangeListener {
    public final RouteAnimationMap_Activity activity;

    public RouteMapLayoutListener(RouteAnimationMap_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        // getAndSet always stores the new height and returns the old one, so the work is skipped
        // only when both height and width are unchanged. For example, 300 then 300 at the same
        // width returns early, while 300 then 320 continues.
        if (activity.panelHeight.getAndSet(height) == height && right - left == oldRight - oldLeft) return;
        activity.bottomPadding = height;
        if (activity.googleMap != null) {
            activity.googleMap.setPadding(0, 0, 0, height);
        }
        // Posted, as the cells get new layout params and this runs inside a layout pass.
        v.post(activity::adjustCellWidths);
    }
}
