/*
 * Marks a zoomable chart that can also supply its line ChartData.
 */
package app.ui;

public interface ChartView extends ZoomableChart {
  ChartData getLineData();
}
