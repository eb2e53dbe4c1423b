package app.ui;

import com.github.mikephil.charting.components.YAxis;

/**
 * Chart whose data, visible X range and axis transformers can be queried.
 */
public interface ZoomableChart extends ChartProvider {
    AsyncTaskRunner getTransformer(final YAxis.AxisDependency dependency);

    /**
     * The lowest and highest visible X values bound the chart's current zoomed range.
     */
    float getLowestVisibleX();

    float getHighestVisibleX();

    ChartData2 getData();
}
