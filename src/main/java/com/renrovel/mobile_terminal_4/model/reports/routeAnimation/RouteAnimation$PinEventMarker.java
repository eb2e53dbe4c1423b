package com.renrovel.mobile_terminal_4.model.reports.routeAnimation;

import com.google.android.gms.maps.model.Marker;

/**
 * Event pin drawn on the route; marker holds the map marker once shown and is not serialized with
 * the rest.
 */
public class RouteAnimation$PinEventMarker extends RouteAnimation$LatLon {
	public int type;
	public int begin;
	public int time;
	public double value;
	public String geoData;
	public Marker marker;
}
