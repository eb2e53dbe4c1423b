package app.ui;

import android.os.Bundle;

/** Convert ItemData array into Bundle array */
public class BundleArrays {

    public static final Object lock = new Object();

    /**
     * Null input returns null; an empty array returns an empty Bundle array.
     */
    public static Bundle[] toBundles(ItemData[] items) {
        if(items == null)
            return null;

        Bundle[] bundles = new Bundle[items.length];
        // Any non-empty array ends in a NullPointerException, since throw null throws one.
        if(items.length > 0) {
            ItemData item = items[0];
            new Bundle();
            // Non-empty input always fails here
            throw null;
        }

        return bundles;
    }
}
