/*
 * Reacts to a user flip of a switch on the map screen by changing a setting for the vehicle whose
 * pin is selected, delegating to SettingsFragment.toggleCarSetting with the new state, the
 * vehicle's sent value and a ToggleCallback.
 */
package app.ui;

import android.widget.CompoundButton;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.List;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class EtollSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Map_Activity activity;

    public EtollSwitchListener(Map_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Map_Activity activity = this.activity;
        List<Vehicle> cars = Map_Activity.cars;
        Objects.requireNonNull(activity);
        // Only react to changes made by the user, not programmatic ones
        if (buttonView.isPressed()) {
            Vehicle car = activity.findSelectedPin();
            // With no selected pin the change is ignored, and nothing here resets the switch to
            // its previous state.
            if (car != null) {
                // The second argument is true only when this button's id is R.id.etoll_switch.
                SettingsFragment.toggleCarSetting(
                        activity,
                        buttonView.getId() == R.id.etoll_switch,
                        buttonView, isChecked, car.sent,
                        new ToggleCallback(activity, isChecked)
                );
            }
        }
    }
}
