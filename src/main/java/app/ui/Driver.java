/*
 * Plain data holder; the fields are assigned directly and keep Java defaults (null, 0, false)
 * until set.
 */
package app.ui;

/**
 * A vehicle's tachograph driver as ResponseParser reads it from mobile/rtdrivers; the day
 * counters are in minutes and startWorkingDay is in seconds (0 when unknown).
 */
public class Driver {
    public String firstName, lastName, phoneNo;
    public int startWorkingDay, dayDriving, dayRest, dayWork, dayStandBy;
    public boolean loggedIn;
}
