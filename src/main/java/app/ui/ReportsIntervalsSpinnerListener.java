/*
 * Handles time-range spinner selections for a ReportsIntervals_Activity. When the activity's
 * initialized flag is false, a selection records the index in intervalState and saves route
 * options. It also stores the index in shared preferences under "timeRangesSelected". It then
 * expands or collapses the date-range panel through the activity's expandView and collapseView.
 * Each call ends by passing the position to updateCustomRange with a 31-day span and setting
 * initialized to false.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;

import pl.renrovel.seris_smart_gps.R;

public class ReportsIntervalsSpinnerListener
        implements AdapterView.OnItemSelectedListener {

    public final ReportsIntervals_Activity activity;

    public ReportsIntervalsSpinnerListener(ReportsIntervals_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.initialized) {
            activity.intervalState.timeRangesSelected = position;
            activity.saveRouteOptions(activity.intervalState);

            // This check runs after intervalState was already dereferenced above, so it never guards that
            // earlier access.
            if (activity.intervalState != null) {
                SharedPreferences.Editor e = PrefsProvider.getPreferences(activity).edit();
                e.putInt("timeRangesSelected", activity.intervalState.timeRangesSelected);
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                e.apply();
            }

            String timeRename = activity.routeAnimationHelper.getStringArrayItem(
                            R.array.routeAnimation_time_ranges, position);
            if (!timeRename.isEmpty()) {
                View intervalsDatesLayout = activity.findViewById(R.id.intervals_dates);
                // Only the custom-range label reveals the date fields; any other non-empty label
                // hides them if they are showing.
                if (timeRename.equals(activity.getString(R.string.customRange))) {
                    if (intervalsDatesLayout.getVisibility() == View.GONE) {
                        activity.expandView(intervalsDatesLayout);
                    }
                } else {
                    if (intervalsDatesLayout.getVisibility() == View.VISIBLE) {
                        activity.collapseView(intervalsDatesLayout);
                    }
                }
            }
        }
        // 1000L*60*60*24*31 is 2,678,400,000 ms, one 31-day period, which is above int's maximum,
        // so the long literal is required.
        activity.routeAnimationHelper.updateCustomRange(
                activity.intervalState, position, 1000L * 60 * 60 * 24 * 31);
        // Cleared after applying, unlike the other listener, so updateCustomRange still sees the
        // flag's earlier value.
        activity.initialized = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
