/*
 * Mutable holder for one route report: a date, top and bottom route status, distance, fuel and
 * first-odometer values, a start/end range and a list of per-route activity entries, all set and
 * read through plain accessors with no validation.
 */
package app.ui;

import java.util.List;

public class RouteReport {

    /**
     * The Integer fields stay null until set, so a caller that unboxes one into an int gets a
     * NullPointerException; the int fields default to 0 instead.
     */
    private Integer totalFuelConsumption;
    private int date;
    /**
     * The list is stored and returned by reference, so any change the caller makes to it shows up
     * in this report.
     */
    private List<RouteData2> routesVehicleActivity;
    private Integer totalDistance;
    private RouteStartEndRange routeStartEndRange;
    private int routeStatusBottom;
    private int routeStatusTop;
    private Integer firstOdometer;

    public RouteStartEndRange getRouteStartEndRange() {
        return routeStartEndRange;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getRouteStatusBottom() {
        return routeStatusBottom;
    }

    public void setRoutesVehicleActivity(List<RouteData2> routesVehicleActivity) {
        this.routesVehicleActivity = routesVehicleActivity;
    }

    public void setRouteStatusBottom(int routeStatusBottom) {
        this.routeStatusBottom = routeStatusBottom;
    }

    public int getRouteStatusTop() {
        return routeStatusTop;
    }

    public Integer getFirstOdometer() {
        return firstOdometer;
    }

    public void setRouteStartEndRange(RouteStartEndRange routeStartEndRange) {
        this.routeStartEndRange = routeStartEndRange;
    }

    public Integer getTotalFuelConsumption() {
        return totalFuelConsumption;
    }

    public void setTotalFuelConsumption(Integer totalFuelConsumption) {
        this.totalFuelConsumption = totalFuelConsumption;
    }

    public int getDate() {
        return date;
    }

    public List<RouteData2> getRoutesVehicleActivity() {
        return routesVehicleActivity;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public void setRouteStatusTop(int routeStatusTop) {this.routeStatusTop = routeStatusTop;}

    public void setFirstOdometer(Integer firstOdometer) {this.firstOdometer = firstOdometer;}

    public void setDate(int date) {
        this.date = date;
    }
}
