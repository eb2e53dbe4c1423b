/*
 * Hides the soft keyboard through the form's appUtils when a touch begins on the view this
 * listener is attached to.
 */
package valvirel;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the login form outside the fields closes the keyboard; the touch itself goes on to
 * the scroll view.
 */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final LoginActivity fragment;

    public ScrollTouchListener(LoginActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Reacts only to the first event of a gesture, so a drag hides the keyboard once rather
        // than on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.appUtils.hideKeyboard(fragment.getActivity(), false, null);
        }
        return false;
    }
}
