package app.ui;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public interface ActivityProvider {

    Context getCurrentContext();

    /**
     * Kept apart from getCurrentContext so callers can still reach the last activity once none is in front.
     */
    Context getLastContext();

}
