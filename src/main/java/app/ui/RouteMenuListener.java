/*
 * Handles clicks in a route's popup menu in the routes report and holds the route id and start
 * time the menu was opened for. A recognized item constructs one of two loader objects. Each gets
 * the activity's route data, car serial and name, the session account settings, and the stored
 * route id and start time. The new object is not kept.
 */
package app.ui;

import androidx.appcompat.widget.PopupMenu;
import android.view.MenuItem;

import com.renrovel.mobile_terminal_4.activities.RoutesReport_Activity;

import pl.renrovel.seris_smart_gps.R;

public final class RouteMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final RoutesReport_Activity activity;
    public final long routeId;
    public final long startTime;

    public RouteMenuListener(RoutesReport_Activity activity, long routeId, long startTime) {
        this.activity = activity;
        this.routeId = routeId;
        this.startTime = startTime;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        RoutesReport_Activity activity = this.activity;
        long routeId = this.routeId;
        long startTime = this.startTime;

        int itemId = item.getItemId();
        if (itemId == R.id.routeAnimation) {
            // Both branches pass the same arguments, including the false and true flags, and
            // differ only in the class they build.
            new RouteAnimationLoader(
                    activity,
                    Session.accountSettings,
                    activity.routeData,
                    activity.carSn,
                    activity.carName,
                    routeId,
                    startTime,
                    false,
                    true
            );

        } else if (itemId == R.id.exploitation) {
            new ReportLauncher(
                    activity,
                    Session.accountSettings,
                    activity.routeData,
                    activity.carSn,
                    activity.carName,
                    routeId,
                    startTime,
                    false,
                    true
            );
        }
        // True is returned for every item, including unmatched ids, so each click counts as
        // handled.
        return true;
    }

}
