/*
 * A constant holder with one string, and nothing here creates instances.
 */
package app.ui;

public class ZoneType {

    /**
     * Alarm zone type of an alarm that applies everywhere.
     */
    public static final String EVERYWHERE = "EVERYWHERE";
}
