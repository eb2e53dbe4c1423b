/*
 * Clears any car selection whenever the list's scroll state changes. Before the adapter's
 * selected-car map is emptied, each selected marker has its tachograph-details flag reset. The
 * list is redrawn only if something was selected.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

import java.util.Map;

/** Слушатель прокрутки списка автомобилей. */
public class CarListScrollListener extends RecyclerView.OnScrollListener {

    public final CarsDevicesSearchList_Activity activity;


    public CarListScrollListener(CarsDevicesSearchList_Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The size is read before the clear below, because afterwards it would always be zero.
        // DEFAULT_INDEX is 0, so this is true when at least one car is selected.
        boolean isNotifyNeeded = activity.carListAdapter.selectedCars.size() > AppConstants.DEFAULT_INDEX;

        for (Map.Entry<String, VehicleMarker> entry: activity.carListAdapter.selectedCars.entrySet()) {
            entry.getValue().setIsTachoDeatilsClicked(false);
        }

        activity.carListAdapter.selectedCars.clear();

        if (isNotifyNeeded) {
            // This full refresh is skipped when nothing was selected, since no row's appearance
            // changed.
            activity.carListAdapter.notifyDataSetChanged();
        }

    }


}
