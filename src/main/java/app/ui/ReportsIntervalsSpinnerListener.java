package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;

import pl.renrovel.seris_smart_gps.R;

/**
 * Handles report interval picks: saves the choice, toggles the custom date panel and applies the
 * interval.
 */
public class ReportsIntervalsSpinnerListener
        implements AdapterView.OnItemSelectedListener {

    public final ReportsIntervals_Activity activity;

    public ReportsIntervalsSpinnerListener(ReportsIntervals_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.selectionEnabled) {
            activity.events.timeRangesSelected = position;
            activity.applyIntervalState(activity.events);

            // This check runs after events was already dereferenced above, so it never guards that
            // earlier access.
            if (activity.events != null) {
                SharedPreferences.Editor e = PrefsProvider.getPreferences(activity).edit();
                e.putInt("timeRangesSelected", activity.events.timeRangesSelected);
                // apply() writes the preference asynchronously without blocking the UI thread.
                e.apply();
            }

            String timeRename = activity.reportTimeRanges.getTimeRangeLabel(
                            R.array.routeAnimation_time_ranges, position);
            if (!timeRename.isEmpty()) {
                View intervalsDatesLayout = activity.findViewById(R.id.intervals_dates);
                if (timeRename.equals(activity.getString(R.string.customRange))) {
                    if (intervalsDatesLayout.getVisibility() == View.GONE) {
                        activity.showIntervalsDates(intervalsDatesLayout);
                    }
                } else {
                    if (intervalsDatesLayout.getVisibility() == View.VISIBLE) {
                        activity.hideIntervalsDates(intervalsDatesLayout);
                    }
                }
            }
        }
        // Span limit is one 31-day month: 1000*60*60*24*31 = 2,678,400,000 ms.
        activity.reportTimeRanges.applyInterval(
                activity.events, position, 1000L * 60 * 60 * 24 * 31);
        // Cleared after applying, unlike the other listener, so applyInterval still sees the
        // flag's earlier value.
        activity.selectionEnabled = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
