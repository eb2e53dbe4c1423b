/*
 * Displays vehicle markers in a RecyclerView, showing each vehicle's name, type, driver names, an
 * optional tachograph time summary and an unread-message badge, and filters the list by search
 * text and by icon and tag selections. The constructor stores the source list as both allCars and
 * cars. Each filter pass reads allCars, and publishResults replaces cars with the result, rebinds
 * the rows and writes the new count into the host activity's toolbar title. settings must be
 * assigned before any filtering, because both isFilteredOut and performFiltering read its flags
 * without a null check.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public final Context context;
    /**
     * A value of 3 makes the filter also drop vehicles whose account AccountUtils.isPending
     * reports as pending.
     */
    public final int filterMode;
    public final List<VehicleMarker> visibleCars;
    public final com.renrovel.mobile_terminal_4.helpers.AppUtils formatHelper;
    /**
     * Both colours are resolved once in the constructor and reused on every bind.
     */
    public final int defaultTextColor;
    public final int alertTextColor;
    public final CarListHost listener;
    /**
     * The list currently displayed; it starts as the same reference as allCars and is replaced on
     * every publishResults.
     */
    public List<VehicleMarker> cars;
    /**
     * The unfiltered source that every filter pass iterates.
     */
    public List<VehicleMarker> allCars;
    /**
     * Keyed by vehicle id and filled during binding whenever a row's tachograph details are
     * expanded, so a re-bound row overwrites its own entry.
     */
    public final Map<String, VehicleMarker> selectedCars = new HashMap<>();
    /**
     * Icon ids that a vehicle's icon id is compared against in isFilteredOut.
     */
    public ArrayList<String> tagFilter;
    /**
     * Tag ids that a vehicle's tags are compared against when tag markers are enabled.
     */
    public ArrayList<String> selectedIds;
    public DisplaySettings settings;

    /**
     * Returns null when cars is null or empty; otherwise the position must lie within cars.
     */
    public VehicleMarker getItem(int position) {
        if ((this.cars != null) && (this.cars.size() != 0)) {
            return cars.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter bound to this adapter, so all filters share its lists and
        // settings.
        return new CarListFilter(this);
    }

    @Override
    public int getItemCount() {
        // Reads cars without a null check, so cars must stay non-null while the adapter is
        // attached.
        return cars.size();
    }

    /**
     * cars and allCars start as the same reference, so the unfiltered view is the caller's list
     * itself.
     */
    public CarListAdapter(Context context, int filterMode, List<VehicleMarker> cars, CarListHost listener) {
        this.context = context;
        this.filterMode = filterMode;
        this.formatHelper = com.renrovel.mobile_terminal_4.helpers.AppUtils.InstanceHolder.instance;
        this.allCars = cars;
        this.cars = allCars;
        this.visibleCars = new ArrayList<>();
        this.listener = listener;
        this.defaultTextColor = ContextCompat.getColor(context, R.color.text_black);
        this.alertTextColor = ContextCompat.getColor(context, R.color.red);
    }

    public interface CarListHost {
        void carSelectedBtn(int position);
        void dragonflyCarSelectedBtn(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_car_list_single, parent, false);
        // The host is handed to every view holder so that row clicks can reach it.
        return new CarViewHolder(listener, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only CarViewHolder instances are ever created, so this cast holds.
        CarViewHolder h = (CarViewHolder) holder;
        if (cars != null) {
            VehicleMarker current = cars.get(position);
            h.getColor().setBackgroundColor(current.getColor());
            h.getName().setText(current.getName());
            h.getObjectType().setText(current.getObjectType());
            // With no driver names, the name row is hidden and the summary view is forced visible,
            // since a recycled row may still show details.
            if (current.getDriver1Name() == null && current.getDriver2Name() == null) {
                h.getDriversNamesView().setVisibility(View.GONE);
                h.getTachoMainView().setVisibility(View.VISIBLE);
                h.getTachoDetailsView().setVisibility(View.GONE);
            } else {
                h.getDriversNamesView().setVisibility(View.VISIBLE);
                if (current.getDriver1Name() != null) {
                    h.getDriver1Name().setText(current.getDriver1Name());
                    // A name is shown in red when the vehicle has a tachograph but that driver is
                    // not logged in.
                    h.getDriver1Name().setTextColor(current.hasTachograph() && !current.isDriver1LoggedIn()
                            ? alertTextColor
                            : defaultTextColor);
                    h.getDriver1Name().setVisibility(View.VISIBLE);
                } else {
                    h.getDriver1Name().setVisibility(View.GONE);
                }
                if (current.getDriver2Name() != null) {
                    h.getDriver2Name().setText(current.getDriver2Name());
                    h.getDriver2Name().setTextColor(
                            current.hasTachograph() && !current.isDriver2LoggedIn()
                                    ? alertTextColor
                                    : defaultTextColor);
                    h.getDriver2Name().setVisibility(View.VISIBLE);
                } else {
                    h.getDriver2Name().setVisibility(View.GONE);
                }
                // The names row reacts to taps only for vehicles that have a tachograph.
                h.getDriversNamesView().setClickable(current.hasTachograph());
                // Details appear only when the clicked flag is set and a tachograph exists;
                // otherwise the summary view is restored.
                if (!current.isTachoDeatilsClicked() || !current.hasTachograph()) {
                    h.getTachoMainView().setVisibility(View.VISIBLE);
                    h.getTachoDetailsView().setVisibility(View.GONE);
                } else {
                    selectedCars.put(current.getId(), current);
                    h.getTachoMainView().setVisibility(View.GONE);
                    h.getTachoDetailsView().setVisibility(View.VISIBLE);
                    // All detail texts take their colour from driver 1's login state alone.
                    int color = current.isDriver1LoggedIn() ? defaultTextColor : alertTextColor;
                    String days = this.context.getString(R.string.day_shortcut),
                            hours = this.context.getString(R.string.hour_shortcut),
                            minutes = this.context.getString(R.string.minute_shortcut);
                    h.getDayWork().setText(formatHelper.formatMinutes(true, current.getDayWork(), days, hours, minutes));
                    h.getDayWork().setTextColor(color);
                    h.getDayDriving().setText(formatHelper.formatMinutes(true, current.getDayDriving(), days, hours, minutes));
                    h.getDayDriving().setTextColor(color);
                    h.getDayRest().setText(formatHelper.formatMinutes(true, current.getDayRest(), days, hours, minutes));
                    h.getDayRest().setTextColor(color);
                    h.getDayStandBy().setText(formatHelper.formatMinutes(true, current.getDayStandBy(), days, hours, minutes));
                    h.getDayStandBy().setTextColor(color);
                    // Zero means no start time is known; any other value is taken as seconds and
                    // multiplied to milliseconds, so 1 becomes 1000.
                    if (current.getStartWorkingDay() == 0) {
                        h.getStartWorkingDay().setText(context.getString(R.string.start) + ":\n " + context.getString(R.string.noData_shortcut));
                    } else {
                        h.getStartWorkingDay().setText(context.getString(R.string.start) + ":\n " + DateFormat.format("dd-MM-yyyy HH:mm:ss",
                                current.getStartWorkingDay() * 1000L).toString());
                    }
                    h.getStartWorkingDay().setTextColor(color);
                    // The logged-in icon set is used for driver 1; otherwise the set of drawables
                    // ending in _out.
                    if (current.isDriver1LoggedIn()) {
                        h.getImDayDriving().setBackgroundResource(R.drawable.kier_jazda);
                        h.getImDayRest().setBackgroundResource(R.drawable.kierowcy_pauza);
                        h.getImDayWork().setBackgroundResource(R.drawable.kierowcy_praca);
                        h.getImDayStandBy().setBackgroundResource(R.drawable.kierowcy_dysp);
                    } else {
                        h.getImDayDriving().setBackgroundResource(R.drawable.kier_jazda_out);
                        h.getImDayRest().setBackgroundResource(R.drawable.kierowcy_pauza_out);
                        h.getImDayWork().setBackgroundResource(R.drawable.kierowcy_praca_out);
                        h.getImDayStandBy().setBackgroundResource(R.drawable.kierowcy_dysp_out);
                    }
                }
            }
            // The badge is hidden when the count is zero or less; its old text is left in place
            // but is not visible.
            if (current.getMessageCounter() > 0) {
                h.getMessageCounter().setText(String.valueOf(current.getMessageCounter()));
                h.getMessageCounterNotify().setVisibility(View.VISIBLE);
            } else {
                h.getMessageCounterNotify().setVisibility(View.GONE);
            }
        }
    }

    // True when the icon-group or tag filters are active and the item does not match them.
    public static boolean isFilteredOut(CarListAdapter self, VehicleMarker item) {
        // With both icon grouping and tag markers switched off, no item is ever filtered out.
        if (!self.settings.vehicleIconsGroup && !self.settings.vehicleTagsMarkers) {
            return false;
        }
        // Null means the icon test was not applied, so it cannot reject the item.
        Boolean iconMatch = null;
        // The icon test runs whenever tagFilter is non-empty, even if only tag markers are
        // enabled.
        if (self.tagFilter != null && !self.tagFilter.isEmpty()) {
            iconMatch = false;
            for (String tag : self.tagFilter) {
                // Items without an icon id can match only the tag "car_18", and only when they are
                // mobile devices.
                if (item.getIconId() != null && !item.getIconId().isEmpty()) {
                    if (item.getIconId().equals(tag)) {
                        iconMatch = true;
                        break;
                    }
                } else if ((item.getClassification() == CarMarker_helper.Classification.mobileDevice)
                        && tag.equals("car_18")) {
                    iconMatch = true;
                    break;
                }
            }
        }
        Boolean tagMatch = null;
        // The tag test applies only with tag markers on and at least one selected id.
        if (self.settings.vehicleTagsMarkers && self.selectedIds != null && !self.selectedIds.isEmpty()) {
            // An item with no tags fails the tag test outright.
            if (item.getTags() != null && !item.getTags().isEmpty()) {
                tagMatch = false;
                outer:
                for (String selected : self.selectedIds) {
                    for (String itemTag : item.getTags()) {
                        if (itemTag.equals(selected)) {
                            tagMatch = true;
                            break outer;
                        }
                    }
                }
            } else {
                tagMatch = false;
            }
        }
        // An item is rejected when any applied test failed. For example, iconMatch true with
        // tagMatch null keeps the item, and iconMatch true with tagMatch false rejects it.
        return (iconMatch != null && tagMatch != null && !(iconMatch & tagMatch))
                || (iconMatch != null && !iconMatch)
                || (tagMatch != null && !tagMatch);
    }

    public static class CarListFilter extends Filter {

        private final CarListAdapter adapter;

        public CarListFilter(CarListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults fr = new FilterResults();
            out:
            if (!TextUtils.isEmpty(constraint)) {
                // Spaces are removed and the text is lowercased on both sides, so "Ab 12" becomes
                // "ab12" and matches the name "Truck AB 12".
                String key = constraint.toString().replaceAll(" ", "").toLowerCase();
                List<VehicleMarker> data = new ArrayList<>();
                for (VehicleMarker i : adapter.allCars) {
                    // An item is kept if its name or either driver name contains the key, it
                    // passes the pending-account check in mode 3, and isFilteredOut does not
                    // reject it.
                    if (((i.getName() != null && i.getName().replaceAll(" ", "").toLowerCase().contains(key))
                            || (i.getDriver1Name() != null && i.getDriver1Name().replaceAll(" ", "").toLowerCase().contains(key))
                            || (i.getDriver2Name() != null && i.getDriver2Name().replaceAll(" ", "").toLowerCase().contains(key))
                    ) && (3 != adapter.filterMode || !AccountUtils.isPending(i.getAccountId()))
                            && !isFilteredOut(adapter, i)) {
                        data.add(i);
                    }
                }
                fr.values = data;
                fr.count = data.size();
            } else {
                // With no search text, items are still screened when either icon or tag filtering
                // is active.
                if (adapter.settings.vehicleIconsGroup || adapter.settings.vehicleTagsMarkers) {
                    List<VehicleMarker> data = new ArrayList<>();
                    for (VehicleMarker i : adapter.allCars) {
                        if ((3 != adapter.filterMode || !AccountUtils.isPending(i.getAccountId()))
                                && !isFilteredOut(adapter, i)) {
                            data.add(i);
                        }
                    }
                    fr.values = data;
                    fr.count = data.size();
                    // Leaving the labelled block skips the assignment below, so the screened list
                    // is kept.
                    break out;
                }
                // The unfiltered case returns allCars itself, so cars becomes that same reference
                // again.
                fr.values = adapter.allCars;
                fr.count = adapter.allCars.size();

            }
            return fr;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // cars is replaced by the result list, then every row is rebound.
            adapter.cars = (List<VehicleMarker>) results.values;
            adapter.notifyDataSetChanged();
            if (adapter.listener != null) {
                int vehicles = adapter.cars.size();
                // The host must also be an ActivityHolder, or this cast throws.
                CarsDevicesSearchList_Activity activity = ((ActivityHolder) adapter.listener).activity;
                // The toolbar title is rebuilt from the string format, with the number of matching
                // vehicles.
                activity.toolbarTitle.setText(String.format(activity.getString(R.string.carsDevicesList), vehicles));
            }
        }
    }
}
