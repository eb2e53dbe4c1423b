/*
 * Drives a ShadowCardView's shadow from a running animation, feeding each frame's value into the
 * card for the mode chosen at construction.
 */
package app.ui;

import android.animation.ValueAnimator;

public class ShadowAnimatorListener  implements ValueAnimator.AnimatorUpdateListener {
    public final ShadowCardView shadowTarget;
    public final ShadowCardView.ShadowMode mode;

    public ShadowAnimatorListener(ShadowCardView shadowTarget, ShadowCardView.ShadowMode mode) {
        this.shadowTarget = shadowTarget;
        this.mode = mode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, since any other type fails this cast.
        float newValue = (Float) animation.getAnimatedValue();
        shadowTarget.setShadowOffset(newValue, mode);
        shadowTarget.setShadowSize(newValue, mode, false);
        // Invalidates after both setters so the card redraws with the new shadow.
        shadowTarget.invalidateSelf();
    }
}
