/*
 * Joins three strings with one StringBuilder presized to capacity; a null argument appends "null".
 */
package app.ui;

public final class StringConcat {
    public static String concat(int capacity, String s1, String s2, String s3) {
        return new StringBuilder(capacity)
                .append(s1)
                .append(s2)
                .append(s3)
                .toString();
    }
}
