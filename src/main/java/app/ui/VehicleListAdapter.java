/*
 * Backs a RecyclerView of accounts that can be narrowed by a text query through Android's Filter.
 * The full list lives in vehicles, and filter publishes a subset into filteredVehicles. Item
 * count, row binding and getItem all read only filteredVehicles, so a query changes what every one
 * of them sees. Each row gets a selection highlight, the display name, a registration line and an
 * optional event counter.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class VehicleListAdapter extends RecyclerView.Adapter implements Filterable {

    public interface VehicleListener {
        void onAccountClick(int position);
    }

    public List<Account> vehicles = new ArrayList<>();
    /**
     * Starts as the same list object as vehicles, so the full list shows until a filter publishes
     * a result.
     */
    public List<Account> filteredVehicles = vehicles;
    public final List<Account> selectedVehicles = new ArrayList<>();

    public final VehicleListener listener;

    public final int aliveColor;
    public final int transparentColor;

    public VehicleListAdapter(
            Context context,
            VehicleListener listener
    ) {
        super();
        this.listener = listener;

        // Both colours are resolved once here, so binding a row needs no resource lookup.
        aliveColor = ContextCompat.getColor(context, R.color.deviceAlive);
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
    }

    public final Filter filter = new Filter() {
        //Automatic on background thread
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {

            FilterResults filterResults = new FilterResults();
            // A null or empty query publishes the full vehicles list itself rather than a copy.
            if (charSequence == null || charSequence.length() == 0) {
                filterResults.values = vehicles;
            } else {
                List<Account> filtered = new ArrayList<>();
                // Spaces are stripped and case is lowered on both sides, so the query "Ab 12"
                // becomes "ab12" and matches the registration "AB12".
                String filterString = charSequence.toString().replaceAll(" ", "").toLowerCase();

                for (Account vehicle : vehicles) {
                    // A vehicle matches if either its display name or its registration contains
                    // the query, and a null field is skipped so the other can still match.
                    if ((vehicle.getDisplayName() != null && vehicle.getDisplayName().replaceAll(" ", "").toLowerCase().contains(filterString)) ||
                            (vehicle.getVehicle() != null && vehicle.getVehicle().registrationNo != null &&
                                    vehicle.getVehicle().registrationNo.replaceAll(" ", "").toLowerCase().contains(filterString))) {
                        filtered.add(vehicle);
                    }
                }

                filterResults.values = filtered;
            }
            return filterResults;
        }

        //Automatic on UI thread
        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps in the list that getItemCount and onBindViewHolder read, then redraws all
            // rows.
            filteredVehicles = (List<Account>) filterResults.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AccountViewHolder(listener, ViewInflater.inflate(viewGroup, R.layout.item_account_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AccountViewHolder concreteHolder = (AccountViewHolder) holder;
        if (filteredVehicles == null)
            return;

        Account vehicle = filteredVehicles.get(position);

        // The background is set in both cases, so a recycled row never keeps another item's
        // highlight.
        concreteHolder.getColor().setBackgroundColor(vehicle.isSelected() ? aliveColor : transparentColor);

        concreteHolder.getName().setText(vehicle.getDisplayName());

        // The registration shows only for vehicles whose classification is not mobileDevice,
        // otherwise the text is cleared.
        concreteHolder.getObjectType().setText((vehicle.getVehicle() != null && vehicle.getVehicle().classification != CarMarker_helper.Classification.mobileDevice) ? vehicle.getVehicle().registrationNo : "");


        boolean hasMessages = vehicle.getEventCount() > 0;
        // The counter shows only when the count is above zero and AccountUtils does not report the
        // account as pending, otherwise it is hidden.
        if(hasMessages && !AccountUtils.isPending(vehicle.getAccountId())) {
            concreteHolder.getMessageCounter().setText(String.valueOf(vehicle.getEventCount()));
            concreteHolder.getMessageCounterNotify().setVisibility(View.VISIBLE);
        } else {
            concreteHolder.getMessageCounterNotify().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filteredVehicles == null ? 0 : filteredVehicles.size();
    }

    public Account getItem(int position) {
        // Returns null when there is no list or it is empty.
        if (filteredVehicles == null || filteredVehicles.size() == 0)
            return null;

        return filteredVehicles.get(position);
    }
}
