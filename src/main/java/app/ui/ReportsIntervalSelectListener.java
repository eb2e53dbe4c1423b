package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;

public class ReportsIntervalSelectListener implements AdapterView.OnItemSelectedListener {
    public final ReportsIntervals_Activity activity;
    //region Constructors
    public ReportsIntervalSelectListener(ReportsIntervals_Activity activity) {
        this.activity = activity;
    }
    //endregion

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        // A set active flag skips exactly one selection event, such as the one fired when the
        // spinner is set from code; the flag is cleared afterwards either way.
        if (!activity.active) {
            // Index 1 sets GPSorCAN to true; any other index sets it false.
            activity.intervalState.GPSorCAN = index == 1;

            activity.saveRouteOptions(activity.intervalState);
        }
        activity.active = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
