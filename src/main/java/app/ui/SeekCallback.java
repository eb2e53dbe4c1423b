/*
 * Runnable that only forwards to requestCurrentAddress on the activity it was built with, so it
 * can be posted or run directly.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

/**
 * Run when a held seek step button is released: asks for the address of the event reached.
 */
public class SeekCallback implements Runnable {
    public final RouteAnimationMap_Activity activity;

    public SeekCallback(RouteAnimationMap_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestCurrentAddress();
    }
}
