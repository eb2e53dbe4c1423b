package app.ui;

import android.graphics.Paint;

public class ChartLabel extends BaseLabel {
    public String description = "Description Label";
    public Paint.Align alignment = Paint.Align.RIGHT;

    public ChartLabel() {
        // Label text size is set in dp and converted to pixels, so it scales with screen density.
        textSize = DimensionUtil.dpToPx(8.0f);
    }
}
