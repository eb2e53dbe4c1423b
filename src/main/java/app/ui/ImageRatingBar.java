package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * RatingBar whose measured width follows the width of the star bitmap
 */
public class ImageRatingBar extends RatingBar {
    public final RatingRenderer renderer;

    public ImageRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.ratingBarStyle);

        ViewThemer.apply(this,getContext());
        renderer = new RatingRenderer(this);
        renderer.init(attrs, androidx.appcompat.R.attr.ratingBarStyle);
    }

    /**
     * Sets the measured width to the bitmap width times the number of stars
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Bitmap b = renderer.bitmap;

        if (b != null) {
            // resolveSizeAndState clamps this width to the limit given by the parent's measure
            // spec.
            final int chosenWidth = resolveSizeAndState(b.getWidth() * getNumStars(),
                                widthMeasureSpec, 0);
            setMeasuredDimension(chosenWidth, getMeasuredHeight());
        }
    }
}
