/*
 * Appends the parser's current position description, then the message, to the caller's builder and
 * returns the builder's whole contents.
 */
package app.ui;

import org.xmlpull.v1.XmlPullParser;

public final class XmlErrorFormatter {

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder stringBuilder, String message) {
        stringBuilder.append(parser.getPositionDescription());
        stringBuilder.append(message);
        return stringBuilder.toString();
    }
}
