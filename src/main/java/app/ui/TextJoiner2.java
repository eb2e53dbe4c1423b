/*
 * Concatenates a name and a number, so "car" and 3 give "car3".
 */
package app.ui;

public final class TextJoiner2 {
    public static String join(final String name, final int timesAlive) {
        return name + timesAlive;
    }
}
