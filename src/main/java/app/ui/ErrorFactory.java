/*
 * Records a failure and turns it into caller-facing text in a single call.
 */
package app.ui;

import android.content.Context;

public class ErrorFactory {

    /**
     * Logs logMessage with the throwable and returns the text of resId followed by suffix, the
     * message a result carries back to its caller.
     */
    public static String create(String logMessage, Throwable throwable, Context context, int resId, String suffix) {
        Logger2.error(logMessage, throwable);
        // The suffix is appended as given, so a null suffix appends the text "null".
        return context.getString(resId) + suffix;
    }
}
