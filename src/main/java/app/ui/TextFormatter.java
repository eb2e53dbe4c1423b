/*
 * Formats args with the given locale and pattern, then sets the result, wrapped in prefix and
 * suffix, as a map marker's title.
 */
package app.ui;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class TextFormatter {
    // The title reads prefix, formatted value, suffix, e.g. "Loss: " + "12.3" + "l".
    public static void setFormattedTitle(Locale locale, String format, Object[] args, String suffix, String prefix, Marker marker) {
        marker.setTitle(prefix + String.format(locale, format, args) + suffix);
    }
}
