/*
 * The owner is stored as Object and its runtime type picks the branch, so the constructor used
 * decides what the button does.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Positive button of two dialogs: the date range picker hands the click to its pick listener, the
 * navigation's GPS prompt opens the location settings.
 */
public final class GpsSettingsClickListener implements DialogInterface.OnClickListener {
    public final Object owner;

    public GpsSettingsClickListener(DateRangePicker picker) {
        this.owner = picker;
    }

    public GpsSettingsClickListener(MapNavigator navigator) {
        this.owner = navigator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any owner that is not a DateRangePicker is cast to MapNavigator; only the two
        // constructors set owner, so the cast holds.
        if (owner instanceof DateRangePicker) {
            DateRangePicker picker = (DateRangePicker) owner;
            // If the picker has no pick listener, the click does nothing here.
            if (picker.pickListener != null) {
                picker.pickListener.onClick(dialog, which);
            }
        } else {
            ((MapNavigator) owner).activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
