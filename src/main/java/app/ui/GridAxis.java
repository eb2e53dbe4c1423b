package app.ui;

import android.graphics.Color;
import android.graphics.Paint;

public abstract class GridAxis extends BaseLayer {

    public ChartAxisBase axis;
    public Paint gridPaint;
    public Paint axisPaint;
    public Paint fillPaint;
    public Paint outlinePaint;
    public AnimationListener data;

    /**
     * When zoomed in, takes the range from the visible content bounds instead of the given values,
     * then computes the ticks.
     */
    public void computeRange(float min, float max, boolean flippedY) {
        float minimum = min;
        float maximum = max;
        // Only when zoomed past 10x and not locked does the visible area replace min and max.
        AnimationConfig handler = super.pool;
        if (handler != null &&
            handler.getZoom() > 10.0f&&
                    !handler.isLocked()) {
            PointD originalBounds = null;
            // The y values of the content's top-left and bottom-left corners become the range
            // ends; without flippedY the bottom corner gives the minimum.
            originalBounds = data.obtain(super.pool.bounds.left, super.pool.bounds.top);

            PointD nextBounds = null;;
            nextBounds = data.obtain(super.pool.bounds.left, super.pool.bounds.bottom);

            if (!flippedY) {
                minimum = (float)nextBounds.y;
                maximum = (float)originalBounds.y;
            } else {
                minimum = (float)originalBounds.y;
                maximum = (float)nextBounds.y;
            }

            // Both pooled points are given back once their y values have been read.
            PointD.pool.release(originalBounds);
            PointD.pool.release(nextBounds);
        }
        computeTicks(minimum, maximum);
    }

    /**
     * Computes the axis entries and the number of decimals for the range between min and max.
     */
    public void computeTicks(float min, float max) {

        int labelCount = axis.labelCount;
        double range = Math.abs(max - min);
        // A zero label count, an empty or reversed range, or an infinite range yields no entries.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            axis.entries = new float[0];
            axis.entryCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = ChartUtils.niceNumber(rawInterval);

        // Normalize interval
        double intervalMagnitude = ChartUtils.niceNumber(Math.pow(10.0, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // Significant digits above 5 round up to the next power of ten; with magnitude 1, an
        // interval of 7 becomes 10.
        if (intervalSigDigit > 5) {
            interval = Math.floor(10 * intervalMagnitude);
        }

        // Determine the starting and ending points
        double first = interval == 0.0 ? 0.0: Math.ceil(min / interval) * interval;

        double last = interval == 0.0 ? 0.0: ChartUtils.roundToStep(Math.floor(max / interval) * interval);

        int n = 0;
        if (interval != 0.0) {
            for (double i = first; i <= last; i += interval) {
                ++n;
            }
        }

        axis.entryCount = n;
        // The array only grows, so entryCount, not entries.length, tells how many slots are valid.
        if (axis.entries.length < n) {
            // Grow the entries array if it is too small.
            axis.entries = new float[n];
        }
        double f1 = first;
        if (interval != 0.0) {
            int j = 0;
            // Bounded by n from the counting loop, so accumulated rounding cannot write past the
            // array.
            for (double i = f1; j < n; i += interval)
            {
                if (i == 0.0)
                    i = 0.0; /* Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0) */

                axis.entries[j] = (float) i;
                j++;
            }
        }

        // set decimals
        if (interval < 1) {
            // Decimals follow the interval's size: 0.25 gives 1 and 0.05 gives 2.
            axis.visibleCount = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.visibleCount = 0;
        }
    }


    public GridAxis(AnimationConfig handler, AnimationListener data,  ChartAxisBase axis) {
        super(handler);

        this.data = data;
        this.axis = axis;
        // Without a handler, all four paints stay null.
        if (handler != null) {
            // fill
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // grid lines
            gridPaint = new Paint();
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(1.0f);
            gridPaint.setStyle(Paint.Style.STROKE);
            // Alpha is out of 255, so the grid lines are drawn faint.
            gridPaint.setAlpha(90);

            axisPaint = new Paint();
            axisPaint.setColor(Color.BLACK);
            axisPaint.setStrokeWidth(1.0f);
            axisPaint.setStyle(Paint.Style.STROKE);

            outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outlinePaint.setStyle(Paint.Style.STROKE);
        }
    }
}
