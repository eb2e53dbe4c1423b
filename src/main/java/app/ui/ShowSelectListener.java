/*
 * Turns the chosen entry of the orders-report "show" spinner into a numeric status filter on the
 * activity.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

import pl.renrovel.seris_smart_gps.R;

public class ShowSelectListener implements AdapterView.OnItemSelectedListener {
    public final OrdersReportsInterval_Activity activity;

    public ShowSelectListener(OrdersReportsInterval_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // The label is found by position in the string array, then matched against localized
        // strings, so the array and those strings must use the same wording.
        String showItem = activity.helper.getStringArrayItem(R.array.ordersReport_showList, pos);

        if (activity.getString(R.string.completed).equals(showItem)) {
            activity.statusFilter = 8;
        } else if (activity.getString(R.string.unrealized).equals(showItem)) {
            activity.statusFilter = 2;
        } else if (activity.getString(R.string.canceled).equals(showItem)) {
            activity.statusFilter = 16;
        } else {
            // Any label other than those three sets 30.
            activity.statusFilter = 30;
        }
    }

    /**
     * Leaving the selection empty keeps the previous filter.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
