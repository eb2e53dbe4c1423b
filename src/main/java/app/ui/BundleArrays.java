package app.ui;

import android.os.Bundle;

import androidx.core.app.RemoteInput;

/** Convert RemoteInput array into Bundle array */
public class BundleArrays {

    public static final Object lock = new Object();

    /**
     * Null input returns null; an empty array returns an empty Bundle array.
     */
    public static Bundle[] toBundles(RemoteInput[] items) {
        if(items == null)
            return null;

        Bundle[] bundles = new Bundle[items.length];
        // Any non-empty array ends in a NullPointerException, since throw null throws one.
        if(items.length > 0) {
            RemoteInput item = items[0];
            new Bundle();
            // Non-empty input always fails here
            throw null;
        }

        return bundles;
    }
}
