/*
 * Dispatches by the mode fixed at construction. Mode 1 checks the chosen range through the
 * activity's helper, stores it on the activity and starts loading orders for it. Any mode other
 * than 0 and 1 opens the range picker.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

/**
 * Buttons of the orders report interval screen: 0 back, 1 next (loads the report), 2 the range
 * begin and end buttons.
 */
public class ClickHandler implements View.OnClickListener {
    public final OrdersReportsInterval_Activity activity;
    public final int mode;

    public ClickHandler(OrdersReportsInterval_Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.onBackPressed();
                break;
            case 1: {
                // At most six 31-day months, as the interval spinner allows, and at least 2 minutes.
                RouteAnimationHelper.TimeRange range = activity.helper.computeTimeRange(activity.valuesBar,
                        1000L * 60 * 60 * 24 * 31 * 6, 60 * 2 * 1000, new ReportsIntervalClickListener(activity, 0));
                // A null range means the helper rejected the selection, so nothing is stored or
                // loaded.
                if (range == null) {
                    return;
                }
                activity.timeFrom = range.beginTime;
                activity.timeTo = range.endTime;
                // Loads with the range just stored plus the activity's display id and status
                // filter; an ActionRunner is passed as the follow-up.
                new TransportOrderService(activity, 1, OrdersReportsInterval_Activity.ordersByKey).loadOrders(false,
                        activity.timeFrom, activity.timeTo, activity.showByStringId, activity.statusFilter, new ActionRunner(activity));
                break;
            }
            default:
                activity.helper.onIntervalClick(v, activity.valuesBar, new ReportsIntervalClickListener(activity, 1));
                break;
        }
    }
}
