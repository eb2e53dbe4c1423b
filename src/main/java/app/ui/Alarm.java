/*
 * Gson-filled holder; thermometers stays null when the key is absent.
 */
package app.ui;

import java.util.List;

/**
 * The "alarm" part of an alarm zone: its cause, where it applies and one range per thermometer.
 */
public class Alarm {
    public String cause;
    public String zoneType;
    public List<AlarmSettings> thermometers;
}
