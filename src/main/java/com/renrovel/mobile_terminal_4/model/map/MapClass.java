/*
 * Nests Track, which takes lat, lon and Serializable from RouteAnimation.LatLon, so a Track can go
 * wherever a LatLon can.
 */
package com.renrovel.mobile_terminal_4.model.map;

import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

public class MapClass {
/**
 * Adds a timestamp and a position-valid flag to each coordinate.
 */
public static class Track
        extends RouteAnimation.LatLon {
    public int date;
    public boolean posOK;
}
}
