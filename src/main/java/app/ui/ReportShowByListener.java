/*
 * Turns a spinner choice on the orders report screen into a string resource id and stores it in
 * the activity's showByStringId field. The selected position is first turned into its label from
 * the ordersReport_showByList array. That label is then compared with three known strings, and the
 * matching resource id is stored.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;

import pl.renrovel.seris_smart_gps.R;

public class ReportShowByListener implements AdapterView.OnItemSelectedListener {

    public final OrdersReportsInterval_Activity activity;

    public ReportShowByListener(OrdersReportsInterval_Activity activity){
        this.activity=activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = activity.helper.getStringArrayItem(R.array.ordersReport_showByList, position);
        // Map the selected label back to its string resource id
        int selectedId;
        if (activity.getString(R.string.creationDate)
                .equals(selectedItem)) {
            selectedId = R.string.creationDate;
        } else if (activity.getString(R.string.plannedStartTime)
                .equals(selectedItem)) {
            selectedId = R.string.plannedStartTime;
        } else if (activity.getString(R.string.realStartTime)
                .equals(selectedItem)) {
            selectedId = R.string.realStartTime;
        } else return;

        activity.showByStringId = selectedId;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
