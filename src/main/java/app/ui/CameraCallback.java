/*
 * Clears the map activity's animationGuard by setting it to 0 when a camera animation finishes,
 * and leaves it set on cancel.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

public class CameraCallback implements GoogleMap.CancelableCallback {
    public final Map_Activity activity;

    public CameraCallback(Map_Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onFinish() {
        activity.animationGuard.set(0);
    }
    @Override
    public void onCancel() {
    }
}
