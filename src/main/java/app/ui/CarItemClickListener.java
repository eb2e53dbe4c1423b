/*
 * Handles a tap on a row in the car list dialog. It closes the dialog and then, based on index,
 * either passes the chosen vehicle's marker to the activity or opens the siren dialog for that
 * vehicle. A tap past the end of the list only closes the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.List;
import java.util.Objects;

import valvirel.Vehicle;

public final class CarItemClickListener implements AdapterView.OnItemClickListener {
    public final Map_Activity activity;
    public final AlertDialog dialog;
    public final List markers;
    // 1 opens the siren dialog of the chosen car, any other value selects its marker
    public final int index;

    public CarItemClickListener(Map_Activity activity, AlertDialog dialog, List markers, int index) {
        this.activity = activity;
        this.dialog = dialog;
        this.markers = markers;
        this.index = index;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Map_Activity activity = this.activity;
        AlertDialog dialog = this.dialog;
        List items = this.markers;
        int mode = index;
        final List<Vehicle> vehicles = Map_Activity.vehicles;
        // Throws before the dialog is dismissed if no activity was given.
        Objects.requireNonNull(activity);
        // The dialog is dismissed before the bounds check, so an out-of-range tap still closes it.
        dialog.dismiss();
        // With three markers, position 3 passes no vehicle to the activity.
        if (position < items.size()) {
            if (mode != 1) {
                // Every entry in markers must be a Vehicle, or these casts fail.
                activity.onCarMarkerSelected(((Vehicle) items.get(position)).marker);
            } else {
                activity.showSirenDialog((Vehicle) items.get(position));
            }
        }
    }
}
