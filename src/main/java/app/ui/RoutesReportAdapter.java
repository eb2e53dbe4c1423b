/*
 * Shows route records as RecyclerView rows with duration, start and stop clock times, distance and
 * start location. Each bind formats these with unit labels cached in the constructor. It then uses
 * the route's status code to choose which timeline segments and fields are visible. On a route's
 * first bind it asks the ReportHost to turn the start coordinates into a place name, handing over
 * an ItemTask that names the route and row the lookup is for.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class RoutesReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppUtils sharedHelper = AppUtils.InstanceHolder.instance;
    /**
     * May be null; getItemCount then reports zero rows and onBindViewHolder returns without
     * touching the views.
     */
    public List<RouteData2> items = null;
    public final ReportHost listener;
    public final String dayShortcut;
    public final String hourShortcut;
    public final String minuteShortcut;
    public final String secondShortcut;
    public final String kilometersShortcut;

    public RoutesReportAdapter(Context context, List<RouteData2> items, ReportHost host) {
        this.items = items;
        this.listener = host;
        this.dayShortcut = context.getString(R.string.day_shortcut);
        this.hourShortcut = context.getString(R.string.hour_shortcut);
        this.minuteShortcut = context.getString(R.string.minute_shortcut);
        this.secondShortcut = context.getString(R.string.second_shortcut);
        this.kilometersShortcut = context.getString(R.string.kilometers_hortcut);
    }


    /**
     * Host that resolves a route's start coordinates into a location name.
     */
    public interface ReportHost {
        /**
         * The adapter passes 1, 1 and 7 for type, count and level.
         */
        void resolveLocation(int type, int count, int level, double latitude, double longitude, ItemTask task);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout layout = (RelativeLayout) ViewInflater.inflate(parent, R.layout.routes_report_item_data, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (this.items == null)
            return;
        RouteData2 item = items.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        int topLineVisibility, bottomLineVisibility, durationVisibility;
        holder.duration.setText(sharedHelper.formatMinutesOrDefault("—", item.getDuration(), " ", dayShortcut, hourShortcut, minuteShortcut, secondShortcut));
        // Start and stop are seconds since the epoch, with -1 shown as a dash. Multiplying by
        // 1000L works in long, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms rather than
        // overflowing an int.
        holder.start.setText(item.getStart() == -1 ? "—" : DateFormat.format("HH:mm", item.getStart() * 1000L).toString());
        holder.stop.setText(item.getStop() == -1 ? "—" : DateFormat.format("HH:mm", item.getStop() * 1000L).toString());
        holder.distance.setText(sharedHelper.formatValueInternal("—", item.getTotalDistance(), null, kilometersShortcut));

        // Status 1 shows only the start time, with no top timeline and no duration or distance.
        // Status 2 shows only the stop time, with no bottom line. Status 3 shows only the start
        // time, with no bottom line. Any other value shows everything.
        switch (item.getRouteStatus()) {
            case 1:
                topLineVisibility = View.INVISIBLE;
                bottomLineVisibility = View.VISIBLE;
                durationVisibility = View.GONE;
                holder.start.setVisibility(View.VISIBLE);
                holder.stop.setVisibility(View.GONE);
                break;
            case 2:
                topLineVisibility = View.VISIBLE;
                bottomLineVisibility = View.GONE;
                durationVisibility = View.VISIBLE;
                holder.start.setVisibility(View.GONE);
                holder.stop.setVisibility(View.VISIBLE);
                break;
            case 3:
                topLineVisibility = View.VISIBLE;
                bottomLineVisibility = View.GONE;
                durationVisibility = View.VISIBLE;
                holder.start.setVisibility(View.VISIBLE);
                holder.stop.setVisibility(View.GONE);
                break;
            default:
                topLineVisibility = View.VISIBLE;
                bottomLineVisibility = View.VISIBLE;
                durationVisibility = View.VISIBLE;
                holder.start.setVisibility(View.VISIBLE);
                holder.stop.setVisibility(View.VISIBLE);
                break;
        }

        holder.timeLineTop.setVisibility(topLineVisibility);
        holder.timeLineBottom.setVisibility(bottomLineVisibility);
        holder.duration.setVisibility(durationVisibility);
        // Distance reuses the duration's visibility, so both are hidden together for status 1.
        holder.distance.setVisibility(durationVisibility);
        holder.location.setText(item.getStartLocationString());
        // The flag lives on the route, not the view holder, so it survives recycling and rebinding
        // never starts a second lookup. It is set before any request, so a route bound while no
        // listener exists is never looked up.
        if (!item.isGeoStarted()) {
            item.setGeoStarted(true);
            // A lookup needs both a host and a start location; with a host but no location, the
            // route's location string becomes a dash instead.
            if (this.listener != null)
                if (item.getStartLocation() != null) {
                    this.listener.resolveLocation(1, 1, 7, item.getStartLocation().latitude, item.getStartLocation().longitude, new ItemTask(this, 0, item, position));
                } else
                    item.setStartLocationString("—");
        }
    }

    /**
     * Carries a pending location lookup's context through the host: the adapter, the route to
     * update and the row position captured when the lookup started.
     */
    public static class ItemTask {
        public final RoutesReportAdapter adapter;
        public final RouteData2 routeItem;
        public final int position;

        public ItemTask(RoutesReportAdapter adapter, int point, RouteData2 routeItem, int cnt) {
            this.adapter = adapter;
            this.position = cnt;
            this.routeItem = routeItem;
        }
    }

    /**
     * Looks up each row's child views once when the holder is created, so binding only sets text
     * and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView duration;
        public TextView start;
        public TextView stop;
        public TextView distance;
        public TextView location;
        public View timeLineTop;
        public View timeLineBottom;

        public ViewHolder(View itemView) {
            super(itemView);
            this.timeLineTop = itemView.findViewById(R.id.routesReport_timeLineTop);
            this.timeLineBottom = itemView.findViewById(R.id.routesReport_timeLineBottom);
            this.distance = itemView.findViewById(R.id.routesReport_distance);
            this.duration = itemView.findViewById(R.id.routesReport_duration);
            this.start = itemView.findViewById(R.id.routesReport_start);
            this.stop = itemView.findViewById(R.id.routesReport_stop);
            this.location = itemView.findViewById(R.id.routesReport_location);
        }
    }
}
