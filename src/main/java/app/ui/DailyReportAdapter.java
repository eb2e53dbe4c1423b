/*
 * Shows a list of daily report items as rows of a RecyclerView. Each bind turns second-based
 * timestamps into a formatted day and times, and shows odometer, fuel and distance values with
 * unit labels. The first time an item is bound, it is marked processed and the listener gets one
 * ClickTarget for each location the item has. Items with no location get a dash as their place
 * name instead. The items list and each item's processed flag are shared state, so later rebinds
 * do not call the listener again.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.activities.DailyReport_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class DailyReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ClickListener {
        void onClick(ClickTarget clickTarget);
    }

    public static class ClickTarget {
        public final int type; // 0 - start point, 1 - finish point
        public final ReportItem item;

        private ClickTarget(int type, ReportItem item, int position) {
            this.type = type;
            this.item = item;
        }

        /**
         * Uses the start location when type is 0 and the finish location for any other type. A
         * null location becomes LatLng(0.0, 0.0), so callers never get null; for example, type 1
         * with no finish location returns (0.0, 0.0).
         */
        public LatLng getLocation() {
            LatLng location;
            location = type == 0 ? item.getStartLocation() : item.getFinishLocation();
            return  location==null ? new LatLng(0.0, 0.0) : location;
        }

    }

    // -----------------------------------------------------------------------------------------------
    // Properties
    // -----------------------------------------------------------------------------------------------
    public final ClickListener listener;
    /**
     * May be null: getItemCount then reports zero rows and onBindViewHolder returns at once.
     */
    public List<ReportItem> items;

    public final AppUtils helper;
    public String literLabel;
    public String kilometersLabel;

    // -----------------------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------------------
    public DailyReportAdapter(Context context, List<ReportItem> items, ClickListener listener) {
        super();
        this.items      = items;
        this.listener   = listener;

        // The unit labels are read once here and reused as suffixes on every bind, so binding
        // needs no Context.
        literLabel      = context.getString(R.string.liter_shortcut);
        kilometersLabel = context.getString(R.string.kilometers_hortcut);

        helper          = AppUtils.InstanceHolder.instance;
    }

    /**
     * A null list counts as an empty list rather than throwing.
     */
    @Override public int getItemCount() { return items == null ? 0 : items.size(); }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = ViewInflater.inflate(viewGroup,
                R.layout.item_daily_report,
                viewGroup,
                false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int nPos) {

        if(this.items == null) return;

        ReportItem item = this.items.get(nPos);
        ReportViewHolder holder = (ReportViewHolder) viewHolder;

        // Item timestamps are in seconds and are multiplied by 1000L to get the milliseconds
        // DateFormat expects. The long literal keeps the product in long range: 3,000,000 s gives
        // 3,000,000,000 ms, which is past the int maximum of 2,147,483,647.
        holder.dayView.setText(DateFormat.format("EE dd-MM-yyyy",  item.getDate() * 1000L).toString());

        // A null time shows a dash instead of being formatted, so an unfinished day still binds.
        holder.startTimeView.setText(item.getStartTime() == null ? "—" : DateFormat.format("HH:mm",  item.getStartTime() * 1000L).toString());
        holder.finishTimeView.setText(item.getFinishTime() == null ? "—" : DateFormat.format("HH:mm",  item.getFinishTime() * 1000L).toString());

        // Each value is passed with the same dash used for missing times and its unit label as the
        // last argument.
        holder.odometerView.setText(
                this.helper.formatValueInternal("—", item.getOdometer(), null, this.kilometersLabel));
        holder.fuelCounterView.setText(
                this.helper.formatValueInternal("—", item.getFuelCounter(), null, this.literLabel));
        holder.distanceView.setText(
                this.helper.formatValueInternal("—", item.getDistance(), null, this.kilometersLabel));

        // The flag is set before the listener is called, so each item triggers location callbacks
        // only once, however often its row is rebound while scrolling.
        if(!item.isProcessed()) {

            item.setProcessed(true);
            // With no listener the item is still marked processed, but its geo names are left
            // unchanged rather than set to a dash.
            if(this.listener != null) {

                // A start location gives a type 0 target and a finish location gives a type 1
                // target, so an item with both produces two callbacks.
                if (item.getStartLocation() != null) {
                    this.listener.onClick(
                            new ClickTarget(0, item, nPos));
                } else {
                    // With no coordinates there is nothing to resolve, so the dash is stored on
                    // the item directly.
                    item.setGeoStart("—");
                }

                if (item.getFinishLocation() != null) {
                    this.listener.onClick(
                            new ClickTarget(1, item, nPos));
                } else {
                    item.setGeoFinish("—");
                }
            }
        }

        // These are read after the processing block, so dashes written above show in this same
        // bind.
        holder.geoStartView.setText(item.getGeoStartName());
        holder.geoFinishView.setText(item.getGeoFinishName());
    }

    // -----------------------------------------------------------------------------------------------
    // View holder
    // -----------------------------------------------------------------------------------------------
    private class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView dayView;
        public TextView startTimeView;
        public TextView finishTimeView;

        public TextView geoStartView;
        public TextView geoFinishView;

        public AppCompatTextView odometerView;
        public AppCompatTextView fuelCounterView;
        public AppCompatTextView distanceView;

        /**
         * View lookups are done once per holder, so each bind only sets text.
         */
        ReportViewHolder(@NonNull View itemView) {
            super(itemView);

            dayView             = itemView.findViewById(R.id.dailyReport_day);
            startTimeView       = itemView.findViewById(R.id.dailyReport_startTime);
            finishTimeView      = itemView.findViewById(R.id.dailyReport_finishTime);

            geoStartView        = itemView.findViewById(R.id.dailyReport_geoStart);
            geoFinishView       = itemView.findViewById(R.id.dailyReport_geoFinish);

            odometerView        = itemView.findViewById(R.id.dailyReport_odometer);
            fuelCounterView     = itemView.findViewById(R.id.dailyReport_fuelCounter);
            distanceView        = itemView.findViewById(R.id.dailyReport_distance);

            // The whole row is registered with this holder as its click handler.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

}
