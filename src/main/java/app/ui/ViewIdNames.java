/*
 * Helpers that turn Android view ids into resource entry names for logging, plus a tag naming the
 * calling source location.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

@SuppressLint("LogConditional")
public class ViewIdNames {
    public static String getNameFromLayout(MotionLayout layout, int id) {
            // -1 is reported as UNDEFINED; other unknown ids are not caught here, so the resource
            // lookup's exception reaches the caller.
            if (id == -1) {
                return "UNDEFINED";
            }
            return layout.getContext().getResources().getResourceEntryName(id);

    }

    public static String getNameFromView(View view) {
        try {
            final int viewId = view.getId();
            return view.getContext().getResources().getResourceEntryName(viewId);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    public static String getNameFromContext(Context ctx, int id) {
        try {
            // -1 gives UNKNOWN, while a failed lookup gives "?" plus the id, e.g. "?42".
            if (id != -1) {
                return ctx.getResources().getResourceEntryName(id);
            } else {
                return "UNKNOWN";
            }

        } catch (Exception e) {
            return "?" + id;
        }
    }

    public static String getCallerInfo() {
        // Index 0 is this method, so index 1 is whoever called getCallerInfo.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String src = caller.getFileName();
        int ln = caller.getLineNumber();
        String func = caller.getMethodName();
        var LINE_SPACING = 18;

        // Capacity hint for the builder
        final int capacity = String.valueOf(func).length() + String.valueOf(src).length() + LINE_SPACING;
        // Builds ".(file:line" in the builder, then hands it with the remaining pieces to
        // TextConcat.
        return TextConcat.concat(new StringBuilder(capacity).append(".(").append(src).append(":").append(ln), ") ", func, "()");
    }
}
