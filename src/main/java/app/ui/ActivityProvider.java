package app.ui;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public interface ActivityProvider {

    Context getContext();

    /**
     * Kept apart from getContext so callers can ask specifically for an activity context.
     */
    Context getActivityContext();

}
