/*
 * Wraps an optional pointer icon object so callers can hold it on any API level.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.PointerIcon;

final public class PointerIconWrapper {
    public Object iconObject;

    public PointerIconWrapper(Object iconObject) {
        this.iconObject = iconObject;
    }

    public static PointerIconWrapper fromSystemIcon(Context context, int pointerIconType) {
        // PointerIcon.getSystemIcon exists only from API 24 (Android N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new PointerIconWrapper(PointerIcon.getSystemIcon(context, pointerIconType));

        }

        // On earlier releases, the wrapper holds null.
        return new PointerIconWrapper(null);

    }

}
