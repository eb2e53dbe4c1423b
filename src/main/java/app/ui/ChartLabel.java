/*
 * Holds a chart description label's text and right alignment, and sets its text size to 8 dp
 * converted to pixels.
 */
package app.ui;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class ChartLabel extends BaseLabel {
    public String description = "Description Label";
    public Paint.Align alignment = Paint.Align.RIGHT;

    public ChartLabel() {
        size = Utils.convertDpToPixel(8.0f);
    }
}
