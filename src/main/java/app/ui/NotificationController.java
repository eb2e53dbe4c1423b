/*
 * Keeps only the Map_Activity, stored as a Context. The constructor accepts nothing else, so the
 * context is always a map screen. MapActions declares no methods.
 */
package app.ui;

import android.content.Context;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

/**
 * Holds the map screen's context for the push setup callbacks (topic subscriptions and the
 * registration token).
 */
public final class NotificationController {
    public final Context context;

    public NotificationController(Map_Activity activity) {
        this.context = activity;
    }

    /**
     * The map screen actions told when the registration token arrives.
     */
    public interface MapActions {
    }
}
