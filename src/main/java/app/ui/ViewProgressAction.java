/*
 * Maps an animation progress value onto one property of a View. Each subclass passes progress
 * through evaluate, inherited from BaseAction, and writes the result to a single setter such as
 * alpha, rotation, scale, translation or elevation. ConstraintAttributeAction instead pushes the
 * value into a ConstraintAttribute given earlier through setValue, so setValue must run before
 * applyProgress. MotionProgressAction sets a MotionLayout's progress directly, or calls any other
 * view's public setProgress(float) found by reflection.
 */
package app.ui;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintAttribute;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewProgressAction extends BaseAction {

    /**
     * Receives the view to change and a raw progress value; implementations convert the value with
     * evaluate before applying it.
     */
    public abstract void applyProgress(View view, float progress);

    public static class ElevationAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setElevation(evaluate(progress));
        }
    }

    public static class AlphaAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setAlpha(evaluate(progress));
        }
    }

    public static class RotationAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setRotation(evaluate(progress));
        }
    }

    public static class RotationXAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setRotationX(evaluate(progress));
        }
    }

    public static class RotationYAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setRotationY(evaluate(progress));
        }
    }

    /**
     * Leaves the view unchanged whatever the progress.
     */
    public static class NoOpAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
        }
    }

    public static class ScaleXAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setScaleX(evaluate(progress));
        }
    }

    public static class ScaleYAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setScaleY(evaluate(progress));
        }
    }

    public static class TranslationXAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setTranslationX(evaluate(progress));
        }
    }

    public static class TranslationYAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setTranslationY(evaluate(progress));
        }
    }

    public static class TranslationZAction extends ViewProgressAction {

        @Override
        public void applyProgress(View view, float progress) {
            view.setTranslationZ(evaluate(progress));
        }
    }

    public static class ConstraintAttributeAction extends ViewProgressAction {

        public ConstraintAttribute attribute;

        /**
         * A one-element buffer reused on every call, so applyProgress allocates no array; the
         * current value is written to slot 0 before it is handed on.
         */
        public float[] values = new float[1];

        @Override
        public void applyProgress(View view, float progress) {
            values[0] = evaluate(progress);
            // attribute is null until setValue has run, so calling applyProgress first throws
            // NullPointerException.
            attribute.setInterpolatedValue(view, values);
        }

        @Override
        public void setValue(Object value) {
            // The cast throws ClassCastException for any value that is not a ConstraintAttribute.
            this.attribute = (ConstraintAttribute) value;

        }
    }

    /**
     * Sets the progress on a MotionLayout, or on any other view through
     * a reflected setProgress(float) method when it has one.
     */
    public static class MotionProgressAction extends ViewProgressAction {
        /**
         * Set once a view has no public setProgress(float); the instance never resets it, so from
         * then on it skips reflection for every later view that is not a MotionLayout.
         */
        public boolean reflectionFailed;

        @Override
        public void applyProgress(View view, float progress) {

            // A MotionLayout takes the direct path and never consults reflectionFailed.
            if (view instanceof MotionLayout) {
                ((MotionLayout) view).setProgress(evaluate(progress));
            } else {
                if (reflectionFailed) {
                    return;
                }
                Method m = null;
                try {
                    // getMethod finds only public methods, inherited ones included; the lookup
                    // repeats on every call because the Method is not stored.
                    m = view.getClass().getMethod("setProgress", float.class);
                } catch (NoSuchMethodException e) {
                    reflectionFailed = true;
                }
                if (m != null) {
                    try {
                        // The float from evaluate is boxed into the varargs array and unboxed by
                        // invoke; access errors and exceptions thrown inside setProgress are
                        // caught and ignored, so applyProgress returns normally.
                        m.invoke(view, evaluate(progress));
                    } catch (IllegalAccessException ignore) {
                    } catch (InvocationTargetException ite) {
                    }
                }
            }
        }
    }
}
