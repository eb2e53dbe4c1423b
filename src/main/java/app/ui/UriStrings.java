package app.ui;

import android.net.Uri;

/**
 * <p>Convert Uri to string</p>
 */
public final class UriStrings {

    /**
     * <p>Appends the uri to the given string.</p>
     *
     * @param origin origin
     * @param uri    uri
     * @return generated string
     */
    public static String concatUri(final String origin, final Uri uri) {
        // Concatenation uses the Uri's toString(); a null origin or uri appears as the text
        // "null".
        return origin + uri;
    }
}
