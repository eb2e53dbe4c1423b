package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RatingBar;
import androidx.appcompat.widget.ThemeUtils;

/**
 * RatingBar whose measured width follows the width of the star bitmap
 */
public class ImageRatingBar extends RatingBar {
    public final RatingRenderer renderer;

    public ImageRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.ratingBarStyle);

        ThemeUtils.checkAppCompatTheme(this,getContext());
        renderer = new RatingRenderer(this);
        renderer.applyAttributes(attrs, androidx.appcompat.R.attr.ratingBarStyle);
    }

    /**
     * Sets the measured width to the bitmap width times the number of stars
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Bitmap b = renderer.cachedBitmap;

        if (b != null) {
            // resolveSizeAndState clamps this width to the limit given by the parent's measure
            // spec.
            final int chosenWidth = resolveSizeAndState(b.getWidth() * getNumStars(),
                                widthMeasureSpec, 0);
            setMeasuredDimension(chosenWidth, getMeasuredHeight());
        }
    }
}
