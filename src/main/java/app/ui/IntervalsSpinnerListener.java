/*
 * Handles time-range spinner selections for an OrdersReportsInterval_Activity. When isFirstRun is
 * not set, it stores the chosen index in valuesBar and saves it. It then shows or hides the
 * date-range panel with a 250 ms expand or collapse animation, depending on whether the selected
 * label equals the custom-range string. Every call then clears isFirstRun and passes the position
 * to the helper's updateCustomRange.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

import pl.renrovel.seris_smart_gps.R;

public class IntervalsSpinnerListener
        implements AdapterView.OnItemSelectedListener {

    public final OrdersReportsInterval_Activity activity;

    public IntervalsSpinnerListener(OrdersReportsInterval_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A selection made while isFirstRun is set skips saving and animation; the flag is cleared
        // below, so later selections take effect.
        if (!activity.isFirstRun) {
            activity.valuesBar.timeRangesSelected = position;
            activity.saveTimeRangesSelected(activity.valuesBar);

            String timeRename = activity.helper.getStringArrayItem(
                            R.array.routeAnimation_time_ranges, position);
            // An empty label leaves the panel's visibility as it is.
            if (!timeRename.isEmpty()) {
                View intervalsDatesLayout = activity.findViewById(R.id.intervals_dates);
                if (timeRename.equals(activity.getString(R.string.customRange))) {
                    if (intervalsDatesLayout.getVisibility() == View.GONE) {
                        // expand the date range panel from a one-pixel height
                        intervalsDatesLayout.measure(-1, 0);
                        // The measured height becomes the target height that ExpandAnimation grows
                        // the panel to.
                        int measuredHeight = intervalsDatesLayout.getMeasuredHeight();
                        intervalsDatesLayout.getLayoutParams().height = 1;
                        intervalsDatesLayout.setVisibility(View.VISIBLE);
                        Animation animation = new ExpandAnimation(activity, intervalsDatesLayout, measuredHeight);
                        animation.setDuration(250L);
                        intervalsDatesLayout.startAnimation(animation);
                    }
                } else {
                    if (intervalsDatesLayout.getVisibility() == View.VISIBLE) {
                        // The collapse starts from the height recorded by the last measure pass.
                        int measuredHeight = intervalsDatesLayout.getMeasuredHeight();
                        Animation animation = new CollapseAnimation(activity, intervalsDatesLayout, measuredHeight);
                        animation.setDuration(250L);
                        intervalsDatesLayout.startAnimation(animation);
                    }
                }
            }
        }
        activity.isFirstRun = false;
        // The span 1000L*60*60*24*31*6 is 16,070,400,000 ms, six 31-day months; this is far above
        // int's maximum, so the leading 1000L keeps the product in long.
        activity.helper.updateCustomRange(
                activity.valuesBar, position, 1000L * 60 * 60 * 24 * 31 * 6);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
