/*
 * On every selection, writes the spinner position into the in-progress adapter and runs its filter
 * again.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;

/**
 * The order type spinner of the in-progress tab: its position is the adapter's status filter (0
 * all, 1 in progress, 2 not started), applied together with the last search.
 */
public class OrderTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final OrdersPreview_Activity activity;

    public OrderTypeSpinnerListener(OrdersPreview_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        OrderAdapter adapter = activity.inProgressAdapter;
        // statusFilter is set before filtering starts, so the filter run below already uses the
        // new position.
        adapter.statusFilter = position;
        // The saved constraint is passed again, so the new status is applied on top of the current
        // search text.
        adapter.filter.filter(adapter.constraint);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
