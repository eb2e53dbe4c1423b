package app.ui;

import android.os.Looper;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

public final class TrackPointTask implements Runnable {

    /**
     * Create a new TrackPointTask
     * @param pt the event whose position is shown
     */
    public TrackPointTask(RouteAnimationMap_Activity activity, RouteAnimation.Event pt, int type) {
        this.type = type;
        this.activity = activity;
        this.trackPoint = pt;
    }

    public final RouteAnimation.Event trackPoint;
    public final RouteAnimationMap_Activity activity;
    public final int type;

    /**
     * Passes the event's coordinates to the activity.
     */
    @Override
    public void run(){
        switch (this.type) {
            // Type 0 passes 1 as the third flag and every other type passes 2; each run creates a
            // new MainLooperHandler on the main looper.
            case 0:
                activity.resolveAddress(activity.new MainLooperHandler(Looper.getMainLooper()), 1, 1, 1, trackPoint.lat, trackPoint.lon);
                break;
            default:
                activity.resolveAddress(activity.new MainLooperHandler(Looper.getMainLooper()), 1, 1, 2, trackPoint.lat, trackPoint.lon);
                break;
        }
    }
}
