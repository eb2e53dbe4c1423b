/*
 * Rebuilds a ProgressBar's drawables from styled attributes so that bitmap images are drawn inside
 * rounded rectangles. applyAttributes reads two attributes: it converts the indeterminate drawable
 * frame by frame when it is an animation, and it converts the progress drawable through
 * toRoundedDrawable. toRoundedDrawable walks wrapped and layered drawables recursively and
 * replaces each bitmap with a rounded, tiled shape. A leaf is wrapped in a clip only when the
 * caller asks for clipping.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.WrappedDrawable;

public class RatingRenderer {
    /**
     * Index order matters: applyAttributes reads index 0 as the indeterminate drawable and index 1
     * as the progress drawable.
     */
    public static final int[] progressAttrs = {
        android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable
    };
    public final ProgressBar progressBar;
    /**
     * Holds the first bitmap met during any conversion; later bitmaps never replace it.
     */
    public Bitmap cachedBitmap;

    /**
     * Recurses through wrappers and layers down to bitmap leaves, and passes z down to say whether
     * a leaf must be clip-wrapped.
     */
    public final Drawable toRoundedDrawable(Drawable drawable, boolean z) {
        if (drawable instanceof WrappedDrawable) {
            Drawable wrappedDrawable = ((WrappedDrawable) drawable).getWrappedDrawable();
            // A wrapper with no inner drawable is left as it is and returned unchanged.
            if (wrappedDrawable != null) {
                ((WrappedDrawable) drawable).setWrappedDrawable(toRoundedDrawable(wrappedDrawable, z));
            }
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int numberOfLayers = layerDrawable.getNumberOfLayers();
            Drawable[] drawableArr = new Drawable[numberOfLayers];
            for (int i = 0; i < numberOfLayers; i++) {
                int id = layerDrawable.getId(i);
                // Clipping is decided per layer from its id: only layers whose id matches one of
                // the two fixed ids are clipped, and the z passed in by the caller is replaced at
                // this level.
                drawableArr[i] = toRoundedDrawable(layerDrawable.getDrawable(i), id == 16908301 || id == 16908303);
            }
            LayerDrawable layerDrawable2 = new LayerDrawable(drawableArr);
            // A new LayerDrawable starts without the source ids, so they are copied back to keep
            // id lookups on the result working.
            for (int i2 = 0; i2 < numberOfLayers; i2++) {
                layerDrawable2.setId(i2, layerDrawable.getId(i2));
            }
            return layerDrawable2;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (this.cachedBitmap == null) {
                this.cachedBitmap = bitmap;
            }
            // Each of the four corners gets an x and y radius of 5, eight values in all, with no
            // inner rectangle.
            RoundRectShape roundRectShape = new RoundRectShape(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f}, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            Drawable destVar = shapeDrawable;
            // The bitmap repeats horizontally and its edge pixels stretch vertically, so a short
            // image tiles across a wide bar.
            shapeDrawable.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            // Copies the original bitmap paint's color filter so the tinting carries over to the
            // new shape.
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // Progress layers are clipped horizontally from the left
            return z ? new ClipDrawable(destVar, 3, 1) : destVar;
        }
        // Any other drawable type passes through unconverted.
        return drawable;
    }

    public void applyAttributes(AttributeSet attributeSet, int i) {
        // Resolves both attributes in one call, with defStyleAttr i and no default style resource.
        TintTypedArray obtainStyledAttributes = TintTypedArray.obtainStyledAttributes(this.progressBar.getContext(), attributeSet, progressAttrs, i, 0);
        Drawable drawable = obtainStyledAttributes.getDrawable(0);
        if (drawable != null) {
            ProgressBar progressBar2 = this.progressBar;
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                int numberOfFrames = animationDrawable.getNumberOfFrames();
                AnimationDrawable animationDrawable2 = new AnimationDrawable();
                animationDrawable2.setOneShot(animationDrawable.isOneShot());
                for (int i2 = 0; i2 < numberOfFrames; i2++) {
                    // Every frame is converted with clipping on, so each bitmap frame ends up
                    // inside a ClipDrawable.
                    Drawable roundedDrawable = toRoundedDrawable(animationDrawable.getFrame(i2), true);
                    // A ClipDrawable at level 0 shows nothing; level 10000 is the maximum and
                    // shows the full frame.
                    roundedDrawable.setLevel(10000);
                    animationDrawable2.addFrame(roundedDrawable, animationDrawable.getDuration(i2));
                }
                animationDrawable2.setLevel(10000);
                drawable = animationDrawable2;
            }
            // A drawable that is not an AnimationDrawable is set unchanged.
            progressBar2.setIndeterminateDrawable(drawable);
        }
        Drawable drawable2 = obtainStyledAttributes.getDrawable(1);
        if (drawable2 != null) {
            // The top-level call passes false, so only layers with the matching ids are clipped,
            // as decided inside toRoundedDrawable.
            this.progressBar.setProgressDrawable(toRoundedDrawable(drawable2, false));
        }
        // The underlying TypedArray is recycled only after both reads are done.
        obtainStyledAttributes.getWrappedTypeArray().recycle();
    }

    public RatingRenderer(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
