/*
 * Handles long presses for either a Map_Activity or a RouteAnimationMap_Activity, and kind records
 * which constructor was used. In the map screen, a long press hides the bottom panel if it is
 * shown. During route playback, it clears the map padding, animates the camera to the marker and
 * animates the summary panel. In every case the press counts as consumed.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

public final class MapLongClickListener implements View.OnLongClickListener {

    // 0 = Map_Activity, 1 = RouteAnimationMap_Activity
    public final int kind;
    public final Object activity;

    public MapLongClickListener(Map_Activity activity)
    {
        kind = 0;
        this.activity = activity;
    }

    public MapLongClickListener(RouteAnimationMap_Activity activity)
    {
        kind = 1;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The cast is chosen by kind, so kind must match the stored activity's type.
        switch (kind)
        {
            case 0:
                Map_Activity map_activity = ((Map_Activity) activity);
                if (map_activity.bottomPanelShown) {
                    map_activity.animateBottomPanel(false);
                }
            return true;
            // Any kind other than 0 is treated as the route animation screen.
            default:
                RouteAnimationMap_Activity routeAnimationMap_activity = ((RouteAnimationMap_Activity) activity);
                if (routeAnimationMap_activity.playing) {
                    routeAnimationMap_activity.googleMap.setPadding(0, 0, 0, 0);
                    routeAnimationMap_activity.animateCameraToMarker(true, 200);
                    routeAnimationMap_activity.animateSummaryPanel(true);
                }
                return true;
        }
    }
}
