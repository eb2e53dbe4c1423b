/*
 * Routes a click to the reports interval activity it was built with, using a fixed mode value so
 * one class can serve several buttons on that screen.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;

import java.util.List;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class ReportsIntervalsClickListener implements View.OnClickListener {
    /**
     * Set once at construction; any value other than 0 or 1 falls into the date-picker branch.
     */
    public final int mode;
    public final ReportsIntervals_Activity activity;

    public ReportsIntervalsClickListener(ReportsIntervals_Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0: go back, 1: pick the report's vehicle (request 2), otherwise: the begin/end date pickers
        switch (this.mode) {
            case 0: {
                ReportsIntervals_Activity activity = this.activity;
                int i = ReportsIntervals_Activity.DEFAULT_CODE;
                activity.onBackPressed();
                return;
            }
            case 1: {
                ReportsIntervals_Activity activity = this.activity;
                int i = ReportsIntervals_Activity.DEFAULT_CODE;
                // Throws NullPointerException at click time if the listener was built with a null
                // activity.
                Objects.requireNonNull(activity);
                List<Vehicle> list = Map_Activity.vehicles;
                // The picker opens only when the vehicle list from the map screen exists and has
                // at least one entry; otherwise the click does nothing.
                if (list != null && list.size() != 0) {
                    // The route animation title is used as the picker's label, and the remaining
                    // arguments are left null or false.
                    activity.appUtils.openCarList(activity, Map_Activity.vehicles, null, null, 2, activity.getString(R.string.routeAnimation), null, false, null, null, null, null, false, false);
                    return;
                }
                return;
            }
            default: {
                ReportsIntervals_Activity activity = this.activity;
                // The begin/end date buttons open the date and time pickers; a picked range goes
                // to a TimeRangeCallback built with mode 1, whatever mode this listener has.
                activity.routeAnimationHelper.onIntervalClick(view, activity.intervalState, new TimeRangeCallback(activity, 1));
                return;
            }
        }
    }
}
