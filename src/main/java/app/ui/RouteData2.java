/*
 * Holds one route's values through plain getters and setters with no logic. It keeps start and
 * stop values, distance, duration, a status code, a start location text, map coordinates of both
 * ends and a geoStarted flag.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;

public class RouteData2 {
    private int start;

    private int stop;
    /**
     * Distance and duration are boxed Integers, so they stay null until set, while the int fields
     * default to 0 and the boolean to false.
     */
    private Integer totalDistance;
    private Integer duration;

    private int routeStatus;

    private String startLocationString;
    /**
     * LatLng is the Google Maps coordinate type; both ends stay null until their setters are
     * called.
     */
    private LatLng startLocation;
    private LatLng stopLocation;

    private boolean geoStarted;

    public int getStart() {
        return start;
    }

    public void setStartLocationString(String startLocationString) {
        this.startLocationString = startLocationString;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }
    public void setStartLocation(LatLng pointStart) {
        this.startLocation = pointStart;
    }

    public void setRouteStatus(int routeStatus) {
        this.routeStatus = routeStatus;
    }

    public String getStartLocationString() {
        return startLocationString;
    }

    public int getRouteStatus() {
        return routeStatus;
    }

    public void setGeoStarted(boolean geoStarted) {
        this.geoStarted = geoStarted;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public Integer getDuration() {
        return duration;
    }

    public int getStop() {
        return stop;
    }

    public LatLng getStopLocation() {
        return stopLocation;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStopLocation(LatLng pointStop) {
        this.stopLocation = pointStop;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public boolean isGeoStarted() {
        return geoStarted;
    }
}
