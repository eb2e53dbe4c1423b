/*
 * Plain holder with no logic: callers read and write the fields directly, and each one stays at
 * zero or false until it is set.
 */
package app.ui;

/**
 * Route start/end criteria and stop options of the routes report (preferences routeStartSelected,
 * routeEndSelected, stopsSelected, stopsValue in minutes, skipDaysWithoutDriveSelected).
 */
public class DailyReportSettings {
    public int routeStartSelected;
    public int routeEndSelected;
    public boolean stopsSelected;
    public int stopsValue;
    public boolean skipDaysWithoutDriveSelected;
}
