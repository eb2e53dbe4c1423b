/*
 * A range callback that passes each selection to the activity's saveTimeRange, giving the activity
 * itself as the first argument.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;

/**
 * Keeps a custom range picked on the report interval screen (0 when the report is started, 1 from
 * the date pickers).
 */
public final class TimeRangeCallback implements RouteAnimationHelper.RangeCallback {
    public final int mode;
    public final ReportsIntervals_Activity activity;

    public TimeRangeCallback(ReportsIntervals_Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRangeSelected(IntervalState selection) {
        activity.saveTimeRange(activity, selection);
    }
}
