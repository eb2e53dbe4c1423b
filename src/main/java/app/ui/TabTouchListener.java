/*
 * Compares the finger's screen position at down and at up to detect a vertical swipe.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

/**
 * A vertical swipe on a tab button opens (up) or folds (down) the bottom panel. The touch is not
 * consumed, so taps and long presses still reach the button.
 */
public class TabTouchListener implements View.OnTouchListener {
    public final int touchSlop;
    public final TabSelectCallback callback;
    public float downY;

    public TabTouchListener(RouteAnimationMap_Activity activity, TabSelectCallback callback) {
        // The touch slop is scaled for the device, so the swipe threshold is a similar physical
        // distance on every screen.
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Raw screen y grows downward, so a negative dy is an upward swipe. With slop 8, a
                // down at 500 and an up at 480 give -20, which opens the panel. Moves within the
                // slop do nothing.
                float dy = event.getRawY() - downY;
                if (dy < -touchSlop) {
                    callback.onShow();
                } else if (dy > touchSlop) {
                    callback.onHide();
                }
                break;
        }
        return false;
    }
}
