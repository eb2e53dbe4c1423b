package app.ui;

/**
 * Application-wide settings and session values, held statically.
 */
public class SettingsHolder {
    public static String packageName;
    public static float density;
    public static boolean isTablet;
}
