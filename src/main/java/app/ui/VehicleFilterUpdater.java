/*
 * Shows two mutually exclusive vehicle-list display switches, saves each user toggle to the
 * vehicleListFilters_cfg preferences, and broadcasts a change notice on destruction if either
 * value differs from what was loaded. onCreateView reads the saved values into filters and records
 * them as a baseline. The inner listener keeps filters, both switches and the stored preferences
 * in step. onDestroy compares against that baseline. The listener reads rootView, so it works only
 * after onCreateView has run.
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

public class VehicleFilterUpdater extends Fragment {
  /**
   * AppUtils is used only for writing preferences; loadFilters reads straight through
   * SharedPreferences.
   */
  public final AppUtils configStore;

  public final DisplaySettings filters;
  /**
   * These hold the values as loaded in onCreateView; onDestroy compares against them to decide
   * whether to broadcast.
   */
  public boolean initialIconsGroup;
  public boolean initialTagsMarkers;

  public View rootView;

  public VehicleFilterUpdater() {
    this.configStore = AppUtils.InstanceHolder.instance;
    this.filters = new DisplaySettings();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.fragment_settings_vehicle_list_filter, container, false);
    final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
    final TextView tvToolbar = toolbar.findViewById(R.id.toolbar_title);
    tvToolbar.setText(this.getString(R.string.filters));
    VehicleFilterUpdater.loadFilters(this.getContext(), this.filters);
    final SwitchCompat vehicleIconsGroup = this.rootView.findViewById(R.id.vehicleIconsGroup);
    // One listener serves both switches and tells them apart by view id.
    final FilterCheckedListener onFilterCheckLister = new FilterCheckedListener();
    vehicleIconsGroup.setOnCheckedChangeListener(onFilterCheckLister);
    final SwitchCompat vehicleTagsMarkers = this.rootView.findViewById(R.id.vehicleTagsMarkers);
    vehicleTagsMarkers.setOnCheckedChangeListener(onFilterCheckLister);
    // The listeners are attached before setChecked, so these calls fire them, but a programmatic
    // change is not pressed and the listener returns early.
    final SwitchCompat vehicleIconsGroupCheck = this.rootView.findViewById(R.id.vehicleIconsGroup);
    vehicleIconsGroupCheck.setChecked(this.filters.vehicleIconsGroup);
    final SwitchCompat vehicleTagsMarkersCheck = this.rootView.findViewById(R.id.vehicleTagsMarkers);
    vehicleTagsMarkersCheck.setChecked(this.filters.vehicleTagsMarkers);
    this.initialIconsGroup = this.filters.vehicleIconsGroup;
    this.initialTagsMarkers = this.filters.vehicleTagsMarkers;
    return this.rootView;
  }

  /**
   * Reads both flags from private preferences (mode 0), with false for any flag never saved; it
   * needs only a Context, so it can run without this fragment.
   */
  public static void loadFilters(final Context context, final DisplaySettings filters) {
    final SharedPreferences p = context.getSharedPreferences("vehicleListFilters_cfg", 0);
    filters.vehicleIconsGroup = p.getBoolean("vehicleIconsGroup", false);
    filters.vehicleTagsMarkers = p.getBoolean("vehicleTagsMarkers", false);
  }

  @Override
  public void onDestroy() {
    // Tell the map screen to refresh only when a filter actually changed.
    if (this.initialIconsGroup != this.filters.vehicleIconsGroup || this.initialTagsMarkers != this.filters.vehicleTagsMarkers) {
      // Example: from a false/false start, turning icons on and then off again ends at
      // false/false, so nothing is sent.
      final Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");
      intent.putExtra("MESSAGE", "VEHICLE_LIST_FILTERS_CHANGED");
      LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
    }
    super.onDestroy();
  }

  public class FilterCheckedListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
      // Ignore programmatic changes; the two filters exclude each other.
      if (!button.isPressed()) {
        return;
      }
      if (button.getId() == R.id.vehicleIconsGroup) {
        final SwitchCompat vehicleTagsMarkersCheck = VehicleFilterUpdater.this.rootView.findViewById(R.id.vehicleTagsMarkers);
        // This setChecked fires the listener again for the other switch, but that call stops at
        // the isPressed check, so the flags below are set only once.
        vehicleTagsMarkersCheck.setChecked(false);
        VehicleFilterUpdater.this.filters.vehicleIconsGroup = isChecked;
        VehicleFilterUpdater.this.filters.vehicleTagsMarkers = false;
      } else if (button.getId() == R.id.vehicleTagsMarkers) {
        final SwitchCompat vehicleIconsGroupCheck = VehicleFilterUpdater.this.rootView.findViewById(R.id.vehicleIconsGroup);
        vehicleIconsGroupCheck.setChecked(false);
        VehicleFilterUpdater.this.filters.vehicleIconsGroup = false;
        VehicleFilterUpdater.this.filters.vehicleTagsMarkers = isChecked;
      }
      // Both flags are written on every user change because one toggle can clear the other, using
      // the same preference file that loadFilters reads.
      final AppUtils configStore = VehicleFilterUpdater.this.configStore;
      final Context context = VehicleFilterUpdater.this.getContext();
      configStore.putBooleanPref(context, "vehicleListFilters_cfg", "vehicleIconsGroup", VehicleFilterUpdater.this.filters.vehicleIconsGroup);
      final AppUtils configStore2 = VehicleFilterUpdater.this.configStore;
      final Context context2 = VehicleFilterUpdater.this.getContext();
      configStore2.putBooleanPref(context2, "vehicleListFilters_cfg", "vehicleTagsMarkers", VehicleFilterUpdater.this.filters.vehicleTagsMarkers);
    }
  }
}
