/*
 * Camera animation callback for the route animation map; when an animation finishes it resets the
 * activity's load counter to zero.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

public class RouteAnimationCallback implements GoogleMap.CancelableCallback {

	public final RouteAnimationMap_Activity activity;

	public RouteAnimationCallback(final RouteAnimationMap_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.loadCounter.set(0);
	}

	/**
	 * Cancellation leaves the counter unchanged.
	 */
	@Override
	public void onCancel() {

	}

}
