/*
 * Two entry points map a gesture or tap to animateSummaryPanel. Opening passes false and folding
 * passes true, and the activity runs the animation.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

/**
 * Opens the bottom panel of the route animation screen to the selected tab's height, or folds it
 * down to the tab buttons.
 */
public class TabSelectCallback {
    public final RouteAnimationMap_Activity activity;

    public TabSelectCallback(RouteAnimationMap_Activity activity) {
        this.activity = activity;
    }

    public void onShow() {
        activity.animateSummaryPanel(false);
    }

    public void onHide() {
        activity.animateSummaryPanel(true);
    }
}
