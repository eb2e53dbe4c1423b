/*
 * Joins urlBase and the decimal mapViewPosition in a builder presized to capacity; "a/" and 5 give
 * "a/5".
 */
package app.ui;

public final class TextJoiner {

    public static String concatWithCapacity(final int capacity, final String urlBase, final int mapViewPosition) {
        final StringBuilder strBuilder = new StringBuilder(capacity);
        strBuilder.append(urlBase).append(mapViewPosition);
        return strBuilder.toString();

    }

}
