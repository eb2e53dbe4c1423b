/*
 * Adapts subclass overrides to the platform Animatable2 callback. getPlatformCallback builds one
 * platform callback on first use, and its start and end events forward to onAnimationStart and
 * onAnimationEnd, which do nothing unless a subclass overrides them.
 */
package app.ui;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public abstract class DrawableAnimationCallbacks {
    public Animatable2.AnimationCallback mPlatformCallback;

    public DrawableAnimationCallbacks() {
    }

    public void onAnimationStart(Drawable drawable) {
    }

    public void onAnimationEnd(Drawable drawable) {
    }

    public Animatable2.AnimationCallback getPlatformCallback() {
        // Created once and then reused, so every call after the first returns the same callback
        // instance.
        if (this.mPlatformCallback == null) {
            this.mPlatformCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    DrawableAnimationCallbacks.this.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    DrawableAnimationCallbacks.this.onAnimationEnd(drawable);
                }
            };
        }
        return this.mPlatformCallback;
    }
}
