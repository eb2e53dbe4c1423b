/*
 * Groups a route's track points, parking markers and drawn polyline; both lists start empty and
 * poly stays null until assigned.
 */
package app.ui;

import com.google.android.gms.maps.model.Polyline;
import com.renrovel.mobile_terminal_4.model.map.MapClass;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.util.ArrayList;
import java.util.List;

public class RouteData {

    public final List<MapClass.Track> trackList = new ArrayList<>();
    public final List<RouteAnimation.PinEventMarker> parkingList = new ArrayList<>();
    public Polyline poly;
}
