/*
 * Serializable value object that pairs a named entry and icon with its duration, fuel and distance
 * totals, plus a list of timed position points.
 */
package com.renrovel.mobile_terminal_4.model;

import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.io.Serializable;
import java.util.List;

public class ControllerLines
        implements Serializable {

    public final int duration;
    public final String name;
    public final String icon;
    public final double fuel;
    public final double distance;
    /**
     * The only non-final field; the constructor leaves it null, and callers assign it directly.
     */
    public List<History> history;

    public ControllerLines(String name, String icon, int duration, double fuel, double distance) {
        this.name = name;
        this.icon = icon;
        this.duration = duration;
        this.fuel = fuel;
        this.distance = distance;
    }

    /**
     * A position point inherited from RouteAnimation.LatLon, with the two int fields when and
     * howLong added.
     */
    public static class History
            extends RouteAnimation.LatLon {
        public int when;
        public int howLong;
    }
}
