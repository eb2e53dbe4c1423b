/*
 * Public on/off switches, one per route event category, with no logic; all start false until set.
 */
package app.ui;

public class RouteEventFlags {

    public boolean allRouteEnabled;
    public boolean stopsEnabled;
    public boolean parkingsEnabled;
    public boolean fuelRefuelingEnabled;
    public boolean fuelLossesEnabled;
    public boolean lossesAdBlueEnabled;
    public boolean refuelingAdBlueEnabled;
    public boolean tailsEnabled;
}
