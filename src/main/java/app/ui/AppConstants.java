/*
 * Holds a shared zero index constant used as a comparison baseline.
 */
package app.ui;

import java.util.Locale;

/** Набор констант. */
public final class AppConstants {

    public static final int DEFAULT_INDEX = 0;

    static {
        new Locale("", "");
    }


}
