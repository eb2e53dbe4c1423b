/*
 * Runs one UI step for the route animation screen, chosen by `taskId`. Id 0 configures the
 * activity's chart: selection listener, visible axes, grid, drag and scale rules, no-data text, a
 * hidden description, and an initial horizontal zoom sized by the number of route events. Every
 * other id asks the activity to zoom to the route.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import com.github.mikephil.charting.components.YAxis;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public final class ExpandTask implements Runnable {
    public final int taskId;
    public final RouteAnimationMap_Activity activity;
    public ExpandTask(RouteAnimationMap_Activity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Only id 0 sets up the chart. Any other value falls to the default branch.
        switch (taskId) {
            case 0: {

                        activity.chart.setOnChartValueSelectedListener(activity);
                        activity.chart.setDrawGridBackground(false);
                        activity.chart.setHighlightPerDragEnabled(false);
                        // enable value highlighting
                        activity.chart.setHighlightPerTapEnabled(true);
                        ((BaseLabel) activity.chart.getXAxis()).enabled = false;
                        ((BaseLabel) activity.chart.getAxisLeft()).enabled = false;
                        // The right axis is the only one left enabled; it shows grid lines but no
                        // axis line.
                        YAxis yAxis = activity.chart.getAxisRight();
                        ((BaseLabel) yAxis).enabled = true;
                        yAxis.drawGridLines = true;
                        yAxis.drawAxisLine = false;
                        ((BaseLabel) activity.chart.getLegend()).enabled = false;
                        activity.chart.setDrawBorders(false);
                        activity.chart.setDragEnabled(true);
                        activity.chart.setScaleXEnabled(true);
                        // Only horizontal scaling is allowed, so the vertical scale stays fixed
                        // while dragging and pinching.
                        activity.chart.setScaleYEnabled(false);
                        activity.chart.setDoubleTapToZoomEnabled(false);
                        activity.chart.setKeepPositionOnRotation(true);
                        activity.chart.setNoDataText(activity.getString(R.string.noDataToDisplay));
                        activity.chart.setGridBackgroundColor(ContextCompat.getColor(activity, R.color.routeAnimation_background2));
                        
                        
                        // A disabled description is set so no description text is drawn on the
                        // chart.
                        ChartLabel description = new ChartLabel();
                        ((BaseLabel) description).enabled = false;
                        activity.chart.setDescription(description);
                        // The event list is read from a static field of the activity, so it must
                        // be filled before this task runs for the zoom to apply.
                        List<RouteAnimation.Event> msgs = RouteAnimationMap_Activity.routeEvents;
                        if (msgs != null && msgs.size() >= 2) {
                            // The zoom factor grows by one for every 200 events. With 400 events
                            // it is 2.0; with fewer than 2 events no zoom is applied.
                            float divider_X = msgs.size() / 200.0F;
                            activity.chart.zoom(divider_X, 1,
                                    0, 0);
                        }
                    }
        break;
            default:
                String tag = RouteAnimationMap_Activity.TAG;
                // Reached for every `taskId` other than 0.
                activity.zoomToRoute();
                break;
        }
    }
}
