/*
 * Holds shared label drawing settings (enabled flag, stroke width, corner radius, size, color),
 * with defaults set when a label is constructed.
 */
package app.ui;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class BaseLabel {

    /**
     * True if the label is currently enabled.
     */
    public boolean enabled = true;
    public float strokeWidth;
    public float cornerRadius;
    public float size;
    public int color;

    public BaseLabel() {
        strokeWidth = cornerRadius = 5f;
        // Ten dp are turned into pixels through the chart library, so the default size depends on
        // screen density.
        size = Utils.convertDpToPixel(10f);
        color = Color.BLACK;
    }
}
