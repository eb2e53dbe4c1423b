/*
 * A GestureDetector built once in the constructor sees every event passed to onTouch and reports
 * qualifying flings to the DataListener. On screen a negative velocityY means upward movement,
 * which maps to onShow.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the bottom panel's views for vertical flings: a fling up shows the panel, a fling down
 * hides it. Touches are not consumed, so the views keep their own clicks and paging.
 */
public class PanelController implements View.OnTouchListener {
    public final GestureDetector detector;

    public PanelController(Context context, final DataListener listener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // e1 can be null when the detector did not see the gesture's down event, and such
            // flings are ignored. A velocityY of −900 with a velocityX of 300 counts as a fling
            // up; 300 with 900 does not count.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are more vertical than horizontal count.
                if (e1 == null || Math.abs(velocityY) <= Math.abs(velocityX)) return false;
                if (velocityY < 0) listener.onShow(); else listener.onHide();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    public interface DataListener {
        void onShow();
        void onHide();
    }
}
