/*
 * A Handler on the main looper drives repeater, which reschedules itself before each click, so
 * clicks keep coming until removeCallbacks stops them. touchedView is the shared flag: it is
 * non-null while the button is held and cleared on release.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press and hold: the click runs at once, again after initialDelay ms and then every
 * repeatInterval ms until the button is released; onRelease runs on release.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    public final Handler handler;
    public final int initialDelay;
    public final int repeatInterval;
    public final View.OnClickListener clickListener;
    public final Runnable onRelease;
    public View touchedView;

    public final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // A run still queued after release finds touchedView null and stops without
            // rescheduling itself.
            if (touchedView == null) return;
            // Posting before the click keeps the click's own running time out of the period; an
            // initialDelay of 500 and a repeatInterval of 100 give clicks at 0, 500, 600 and 700
            // ms.
            handler.postDelayed(this, repeatInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(Activity activity, int initialDelay, int repeatInterval, View.OnClickListener clickListener, Runnable onRelease) {
        this.handler = new Handler(activity.getMainLooper());
        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
        this.onRelease = onRelease;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first keeps a new press from running two repeaters at once.
                handler.removeCallbacks(repeater);
                touchedView = v;
                handler.postDelayed(repeater, initialDelay);
                clickListener.onClick(v);
                // Returning true claims the gesture, so this listener also receives the later UP
                // or CANCEL event.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                touchedView = null;
                onRelease.run();
                return true;
        }
        // Other actions, such as MOVE, are not consumed and do not stop the repeat.
        return false;
    }
}
