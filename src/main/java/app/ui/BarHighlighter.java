package app.ui;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines the closest Highlight index of the DataSet to the selected touch x- and y-position in the chart.
 */
public class BarHighlighter<T extends ZoomableChart> implements ChartHighlighter {

    public T chart;
    public List<ChartEntry> values = new ArrayList<>();


    public ChartEntry getClosestHighlight(float x, float touchX, float touchY) {
        // The list is reused across calls, so it is cleared first to drop entries from the
        // previous touch.
        values.clear();

        ChartData2 data = getData();
        if (data != null) {
            int dataSetCount = data.getDataSetCount();
            for (int i = 0; i < dataSetCount; i++) {

                ChartDataSet2 set = data.getDataSetByIndex(i);

                if (set.isVisible()) values.addAll(buildHighlights(set, i, x, DataSet.Rounding.CLOSEST));

            }

        }

        // Null when no visible data set has an entry at or near the touched x-value.
        if (values.isEmpty()) return null;

        // determine touch-area
        float top = getMinDistance(values, touchY, YAxis.AxisDependency.LEFT);
        // A side with no entries scores Float.MAX_VALUE. For example, left 12 px against right 30
        // px selects LEFT, and a tie selects RIGHT.
        float bottom = getMinDistance(values, touchY, YAxis.AxisDependency.RIGHT);
        YAxis.AxisDependency axis = top < bottom ? YAxis.AxisDependency.LEFT : YAxis.AxisDependency.RIGHT;

        float pos;
        // Entries farther than this distance are never returned, so the result can stay null even
        // when values is non-empty.
        float distance = chart.getMaxHighlightDistance();

        ChartEntry closest = null;

        for (int i = 0; i < values.size(); i++) {

            ChartEntry high = values.get(i);

            if (high.dependency == axis) {
                pos = getDistance(touchX, touchY, high.pixelX, high.pixelY);

                // Strict comparison keeps the first of equally distant entries, in data set order.
                if (pos < distance) {
                    distance = pos;
                    closest = high;
                }
            }
        }

        return closest;
    }

    /**
     * Calculates the distance between the two given points.
     *
     * @return the distance between the given 2 points.
     */
    public float getDistance(float x1, float y1, float x2, float y2) {
        // Euclidean distance in pixels, e.g. (0,0) to (3,4) gives 5.
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Returns the minimum distance from a touch value (pixels) to the closest value (pixels) in the given list. Only values with the given
     * dependency are taken into consideration.
     */
    public float getMinDistance(List<ChartEntry> closestValues, float pixel, YAxis.AxisDependency axis) {

        // Stays Float.MAX_VALUE when no entry depends on the given axis.
        float distance = Float.MAX_VALUE;

        for (int i = 0; i < closestValues.size(); i++) {
            ChartEntry high = closestValues.get(i);
            if (high.dependency == axis) {

                float tempDistance = Math.abs(high.pixelY - pixel);
                if (tempDistance < distance) distance = tempDistance;
            }
        }

        return distance;
    }

    public AxisChartData getData() {
        return chart.getData();
    }

    public BarHighlighter(T chart) {
        this.chart = chart;
    }

    @Override
    public ChartEntry getHighlight(float x, float y) {

        // Only the x-value is used, so the LEFT transformer is applied whatever axis the data sets
        // use.
        PointD pos = chart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
        float xVal = (float) pos.x;
        // The point goes back to the pool here, so pos must not be read after this line.
        PointD.pool.recycle(pos);

        return getClosestHighlight(xVal, x, y);
    }



    public List<ChartEntry> buildHighlights(ChartDataSet2 set, int dataSetIndex, float xVal, DataSet.Rounding rounding) {

        List<ChartEntry> highlights = new ArrayList<>();

        //noinspection unchecked
        List<ChartEntry2> entries = set.getEntriesForXValue(xVal);
        // With no entry exactly at xVal, every entry sharing the nearest x-value under the given
        // rounding is used instead.
        if (entries.size() == 0) {
            // Try to find closest x-value and take all entries for that x-value
            final ChartEntry2 closest = set.getEntryForXValue(xVal, Float.NaN, rounding);
            if (closest != null) {
                //noinspection unchecked
                entries = set.getEntriesForXValue(closest.getX());
            }
        }

        if (entries.size() == 0) return highlights;

        for (ChartEntry2 e : entries) {

            // Each set is mapped through its own axis transformer, so pixel positions match that
            // axis's scale.
            PointD pixels = chart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY());
            highlights.add(new ChartEntry(e.getX(), e.getY(),
                    (float) pixels.x, (float) pixels.y,
                    dataSetIndex, set.getAxisDependency()));
        }

        return highlights;
}

}
