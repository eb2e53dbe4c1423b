/*
 * Holds nullable route-planning options. Only the income amount has an accessor; every other field
 * stays private without one.
 */
package app.ui;

public class RouteOptions {
    private Amount fuelPrice;
    private Amount routeIncome;
    private Boolean addRoute;
    private String vehicleProfileId;
    private Double routeDistance;
    private Integer optimizationLevel;
    private Boolean avoidTollRoads;
    private Boolean avoidHighways;
    private Boolean avoidFerries;

    public Amount getRouteIncome() {
        return routeIncome;
    }

}
