/*
 * Only error writes to the log. The three path fields are plain static slots that this class never
 * reads, and they stay null until set.
 */
package app.ui;

import android.util.Log;

/**
 * The app's error log: every message goes to Android's log. filesPath and externalPath are the
 * app's internal and external files folders, storageRoot the folder two levels above the external
 * one (where older versions kept A4M_Settings); all are set by MobileTerminalApp.onCreate.
 */
public final class Logger2 {
    public static final String TAG = "A4M";

    public static String filesPath;
    public static String externalPath;
    public static String storageRoot;

    private Logger2() {
    }

    public static void error(String message, Throwable t) {
        // Every entry uses the same tag, so all of them can be filtered together.
        Log.e(TAG, message, t);
    }
}
