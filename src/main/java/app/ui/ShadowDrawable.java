package app.ui;

import android.graphics.drawable.Drawable;

public abstract class ShadowDrawable extends Drawable {

    /**
     * COS_45 is about 0.7071.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0));
    /**
     * Calculates the extra vertical padding needed to accommodate the shadow.
     *
     * @param maxShadowSize The maximum radius of the shadow.
     * @param cornerRadius The corner radius.
     * @param addPaddingForCorners True if padding for the corners is added
     * @return The extra space needed due to the shadow for the vertical axis
     */
    public static float computeVerticalPadding(float maxShadowSize, float cornerRadius,
                                        boolean addPaddingForCorners) {
        // The vertical padding uses 1.5 times the shadow size. With a shadow size of 4 and a
        // corner radius of 10 and corners on, the result is 6 + 0.293 × 10 = 8.93.
        float verticalOffset = maxShadowSize * 1.5f;
        if (addPaddingForCorners) {
            verticalOffset += (1 - COS_45) * cornerRadius;
        }
        return verticalOffset;
    }

    /**
     * Calculates the extra horizontal padding needed to accommodate the shadow.
     *
     * @param maxShadowSize The maximum radius of the shadow.
     * @param cornerRadius The corner radius.
     * @param addPaddingForCorners True if padding for the corners is added
     * @return The extra space needed due to the shadow for the horizontal axis
     */
    public static float computeHorizontalPadding(float maxShadowSize, float cornerRadius,
                                               boolean addPaddingForCorners) {
        float horizontalOffset = maxShadowSize;
        if (addPaddingForCorners) {
            // The same corner term is added here. With the same inputs the result is 4 + 2.93 =
            // 6.93.
            horizontalOffset += (1 - COS_45) * cornerRadius;
        }
        return horizontalOffset;
    }

}
