/*
 * Evaluated once, when the interface is initialized; true on API level 27 or newer.
 */
package app.ui;

import android.os.Build;

public interface SdkFlags {
    boolean isSdk27OrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
}
