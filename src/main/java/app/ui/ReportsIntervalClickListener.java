/*
 * Adapts a range-selection callback to an OrdersReportsInterval_Activity: when a range is chosen,
 * the selection goes to the activity's saveTimeRange, with the activity itself passed as the first
 * argument.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

public final class ReportsIntervalClickListener implements RouteAnimationHelper.RangeCallback {
    /**
     * Fixed at construction; its only use is to pick a branch in onRangeSelected.
     */
    public final int mode;
    public final OrdersReportsInterval_Activity activity;
    public ReportsIntervalClickListener(OrdersReportsInterval_Activity activity,
                                        int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onRangeSelected(IntervalState selection) {
        // Every mode, 0 included, saves the selection as the stored activity's range.
        switch (mode) {
            case 0:
                activity.saveTimeRange(activity, selection);
                return;
            default:
                activity.saveTimeRange(activity, selection);
        }

    }
}
