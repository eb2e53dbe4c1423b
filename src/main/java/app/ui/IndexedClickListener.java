/*
 * Each button gets its own instance with a fixed index, and onClick forwards to the activity or to
 * its map.
 */
package app.ui;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

import pl.renrovel.seris_smart_gps.R;

/**
 * Buttons of the route animation screen: 0 back, 1 map settings, 2 show the whole route, 3 zoom in,
 * 4 zoom out.
 */
public class IndexedClickListener implements View.OnClickListener {
    public final RouteAnimationMap_Activity activity;
    public final int index;

    public IndexedClickListener(RouteAnimationMap_Activity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Any index above 3 falls to the default branch and zooms out, not only 4.
        switch (index) {
            case 0:
                activity.onBackPressed();
                break;
            case 1: {
                // The route animation's own track length and thickness; the car options are not shown.
                TrackSettings ts = SettingsHolder.trackSettings;
                // The maximum track length comes from resources. Two RouteAnimationMapHandler
                // instances, with modes 0 and 1, are passed as the dialog's callbacks, and the map
                // type check listener is an inner class of the activity.
                new MapSettingsDialog(activity.getResources().getInteger(R.integer.tracks_length_max), true, true,
                        ts.trackLengthRouteAnimation, ts.trackThicknessRouteAnimation, false)
                        .showMapSettingsDialog(activity, activity.dataLoader, activity.new MapTypeCheckListener(),
                                new RouteAnimationMapHandler(activity, 0), new RouteAnimationMapHandler(activity, 1));
                break;
            }
            case 2:
                activity.zoomToRoute();
                break;
            case 3:
                // Moves one zoom level with an animation; googleMap must already be set when the
                // button is tapped.
                activity.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            default:
                activity.googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }
}
