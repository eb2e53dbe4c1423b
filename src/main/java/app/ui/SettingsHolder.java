/*
 * Static globals. trackSettings exists from class load, while the other fields hold zero, false or
 * null until something sets them.
 */
package app.ui;

/**
 * Application-wide settings and session values, held statically.
 */
public class SettingsHolder {
    public static String packageName;
    public static float density;
    public static boolean isTablet;
    // toggled by five long clicks on the version text; shows the prod/dev choice
    public static boolean devMode;
    public static TrackSettings trackSettings = new TrackSettings();
}
