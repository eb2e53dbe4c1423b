/*
 * Joins two strings with +, so a null argument appears as the text "null".
 */
package app.ui;

public final class Strings {
    public static String concat(String string1, String string2){
        return string1 + string2;
    }
}
