package app.ui;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

/**
 * Wraps the search-list activity so it can be passed where a CarListHost is expected.
 */
public class ActivityHolder implements CarListAdapter.CarListHost {
    public final CarsDevicesSearchList_Activity activity;

	public ActivityHolder(CarsDevicesSearchList_Activity activity) {
        this.activity = activity;
	}
}
