/*
 * The mutable static fields hold names that can be replaced at runtime, while the arrays and the
 * hex table are final references. The class only holds statics and is never instantiated.
 */
package app.ui;

/**
 * Entry names of the marker drawables, the keys of the icon caches; AppUtils.loadCarIconNames
 * sets them again from the resources. Also the file extensions the explorer and opener check, and
 * the hex digits of the login hashes.
 */
public final class DrawableNames {
    /**
     * These fields are not final. The values written here are the defaults until the names are set
     * again from the resources, so any code that keys a cache on them must read them after that
     * point.
     */
    public static String dropStopGreen = "drop_stop_green";
    public static String dropDrivingGreen = "drop_driving_green";
    public static String dropStopGray = "drop_stop_gray";
    public static String dropStopBlue = "drop_stop_blue";
    public static String dropStopRed = "drop_stop_red";
    public static String car_1 = "car_1";
    public static String car_2 = "car_2";
    public static String car_3 = "car_3";
    public static String car_5 = "car_5";
    public static String car_18 = "car_18";
    public static String car_20 = "car_20";
    public static String car_22 = "car_22";
    public static String car_24 = "car_24";
    public static String car_25 = "car_25";
    public static String car_26 = "car_26";
    public static String envelopeClosed = "koperta_zamknieta_stroke";
    public static String parkingIndicator = "wskaznik_postoj";
    public static String stopIndicator = "wskaznik_zatrzymanie";
    public static String startIndicator = "wskaznik_start";
    public static String finishIndicator = "wskaznik_finish";
    public static String refuelIndicator = "wskaznik_tankowanie";
    public static String fuelLossIndicator = "wskaznik_ubytek";
    public static String adBlueRefuelIndicator = "wskaznik_tankowanie_adblue";
    public static String adBlueLossIndicator = "wskaznik_ubytek_adblue";

    // Files the explorer lists: the picture and document types FileHelper knows
    public static final String[] SUPPORTED_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".xls", ".xlsx", ".doc", ".docx", ".txt", ".pdf"};
    // None is barred; whether an app can show the file is asked of the package manager
    public static final String[] nonViewableExtensions = {};
    /**
     * This is a lowercase table indexed by a 4-bit value: hexDigits[10] is 'a' and hexDigits[15]
     * is 'f', so a nibble maps straight to its digit.
     */
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * The constructor is private because the class only holds static members.
     */
    private DrawableNames() {
    }
}
