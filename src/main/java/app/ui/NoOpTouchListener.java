/*
 * Touch listener that never consumes events, so normal touch handling continues.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
