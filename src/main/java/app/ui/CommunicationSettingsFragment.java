/*
 * Lets the user show or hide order statuses and driver statuses with two switches, and keeps the
 * choice in the private preference file communicationStatuses_cfg. onCreateView loads the saved
 * flags into the ApiClient field, sets the switches from them and records their starting values.
 * The listener writes each user change to that field and to preferences. onDestroy compares
 * against the starting values, and the static helpers let other code reload the flags and turn
 * them into a query.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import pl.renrovel.seris_smart_gps.R;

public class CommunicationSettingsFragment extends Fragment {
    public final AppUtils helper = AppUtils.InstanceHolder.instance;
    public final ApiClient settings = new ApiClient();
    public View rootView;
    /**
     * Values as loaded in onCreateView; onDestroy compares the current flags against these to
     * decide whether to broadcast.
     */
    public boolean initialOrdersStatusesVisible;
    public boolean initialDriverStatusesVisible;

    /**
     * Returns URL-encoded exclude[] parameters, one per hidden message type. With both flags true
     * it returns an empty string; with only driver statuses hidden it returns
     * &exclude%5B%5D=status; hiding orders appends the three order-related types.
     */
    public static String buildExcludeQuery(ApiClient settings) {
        String query = "";
        if (!settings.isDriverStatusesVisible()) {
            query = query.concat("&exclude%5B%5D=status");
        }
        if (!settings.isOrdersStatusesVisible()) {
            query = query.concat("&exclude%5B%5D=order")
                    .concat("&exclude%5B%5D=order_status")
                    .concat("&exclude%5B%5D=order_confirm");
        }
        return query;
    }

    /**
     * A missing key defaults to true, so with nothing saved both status kinds are shown.
     */
    public static void restoreVisibility(Context context, ApiClient settings) {
        SharedPreferences cfg = context.getSharedPreferences("communicationStatuses_cfg", Context.MODE_PRIVATE);
        settings.setOrdersStatusesVisible(cfg.getBoolean("ordersStatusesVisible", true));
        settings.setDriverStatusesVisible(cfg.getBoolean("driverStatusesVisible", true));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        this.rootView = inflater.inflate(R.layout.fragment_settings_communication,
                container, false);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView textViewTitle = toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setText(getString(R.string.filters));

        // Runs before the switches are checked and the starting values captured, so both reflect
        // the saved flags.
        restoreVisibility(getContext(), settings);
        SwitchCompat switchOrders = rootView.findViewById(R.id.showOrdersStatuses);
        CompoundButton.OnCheckedChangeListener statusSwitchListener = new StatusSwitchListener();
        switchOrders.setOnCheckedChangeListener(statusSwitchListener);

        SwitchCompat switchDriver = rootView.findViewById(R.id.showDriverStatuses);
        switchDriver.setOnCheckedChangeListener(statusSwitchListener);

        SwitchCompat swtFilterOrders = rootView.findViewById(R.id.showOrdersStatuses);
        swtFilterOrders.setChecked(settings.isOrdersStatusesVisible());
        SwitchCompat swtFilterDriver = rootView.findViewById(R.id.showDriverStatuses);
        swtFilterDriver.setChecked(settings.isDriverStatusesVisible());
        this.initialOrdersStatusesVisible = settings.isOrdersStatusesVisible();
        this.initialDriverStatusesVisible = settings.isDriverStatusesVisible();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Ask the map screen to reload messages only when a filter was changed
        if (this.initialOrdersStatusesVisible != settings.isOrdersStatusesVisible() ||
                this.initialDriverStatusesVisible != settings.isDriverStatusesVisible()
        ) {
            // LocalBroadcastManager delivers this only within this app, to receivers registered
            // for the MAP_ACTIVITY_RECEIVER action.
            Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");
            intent.putExtra("MESSAGE", "RELOAD_MESSAGES");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        super.onDestroy();
    }

    public class StatusSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores changes not made by touch, such as the setChecked calls in onCreateView, so
            // loading the screen rewrites nothing.
            if(!buttonView.isPressed()) {
                return;
            }
            // Both switches share this listener, so the view id picks the flag; each write uses
            // the same file name and key that restoreVisibility reads.
            switch(buttonView.getId()) {
                case R.id.showOrdersStatuses:
                    settings.setOrdersStatusesVisible(isChecked);
                    helper.putBooleanPref(getContext(), "communicationStatuses_cfg",
                            "ordersStatusesVisible", settings.isOrdersStatusesVisible());
                    break;
                case R.id.showDriverStatuses:
                    settings.setDriverStatusesVisible(isChecked);
                    helper.putBooleanPref(getContext(), "communicationStatuses_cfg",
                            "driverStatusesVisible", settings.isDriverStatusesVisible());
                    break;
            }
        }
    }
}
