package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

/**
 * Wraps the search-list activity so it can be passed where a CarListHost is expected.
 */
public class ActivityHolder implements CarListAdapter.CarListHost {
    public final CarsDevicesSearchList_Activity activity;

	public ActivityHolder(CarsDevicesSearchList_Activity activity) {
        this.activity = activity;
	}

    /**
     * A tap on a row returns the chosen vehicle to the caller: its id as CAR_ID, its name as
     * EXTRA_DATA_2, and the report title and widget class the list was opened with.
     */
    @Override
    public void carSelectedBtn(int position) {
        if (position < 0 || position >= activity.carListAdapter.getItemCount()) return;
        VehicleMarker car = activity.carListAdapter.getItem(position);
        Intent result = new Intent();
        result.putExtra("CAR_ID", car.getId());
        result.putExtra("EXTRA_DATA", activity.extraData);
        result.putExtra("EXTRA_DATA_2", car.getName());
        result.putExtra("EXTRA_WIDGET_CLASS", activity.widgetClass);
        activity.setResult(Activity.RESULT_OK, result);
        activity.onBackPressed();
    }

    /**
     * A tap on a row's driver names or tachograph details opens or closes those details.
     */
    @Override
    public void dragonflyCarSelectedBtn(int position) {
        if (position < 0 || position >= activity.carListAdapter.getItemCount()) return;
        VehicleMarker car = activity.carListAdapter.getItem(position);
        car.setIsTachoDeatilsClicked(!car.isTachoDeatilsClicked());
        activity.carListAdapter.notifyItemChanged(position);
    }
}
