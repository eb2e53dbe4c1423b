/*
 * Drives a view's height from a ValueAnimator by copying each animated value into the layout
 * params and asking for a new layout.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int mode;

    public HeightAnimatorListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch( mode ) {
            case 0 : {
                // The animated value must be an Integer, as from an int animator; requestLayout
                // makes the new height take effect.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            } break;
            default: {
                view.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                view.requestLayout();
            }
        }
    }
}
