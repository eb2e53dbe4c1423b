/*
 * Appends three strings to a caller-supplied builder and returns its entire content, including any
 * text already in it.
 */
package app.ui;

public final class TextConcat {
    public static String concat(StringBuilder builder, String s, String s1, String s2) {
        builder.append(s);
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }
}
