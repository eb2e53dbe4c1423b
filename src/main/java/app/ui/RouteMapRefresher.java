package app.ui;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

/**
 * Redraws the route up to the seek bar position on the held activity each time it runs.
 */
public class RouteMapRefresher implements Runnable {
    public final RouteAnimationMap_Activity activity;

    public RouteMapRefresher(RouteAnimationMap_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.drawRoutePolyline(activity.seekBar.getProgress());
    }
}
