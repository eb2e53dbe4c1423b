/*
 * Shows a list of RouteReport entries as cards in a RecyclerView, each card holding a nested
 * RecyclerView of that route's vehicle activity. The constructor stores the listeners, reads the
 * unit and message strings and creates one view pool. onCreateViewHolder gives each card's child
 * list an empty RoutesReportAdapter and that shared pool. onBindViewHolder then fills the date and
 * either the values or a no-activity message, passes the activity list to the child adapter and
 * sets the timeline connectors.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import pl.renrovel.seris_smart_gps.R;

public class RoutesReportAdapter2
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // Fields
    public final Context context;
    public final List<RouteReport> routes;
    public final RoutesReportAdapter.ReportHost childItemListener;
    public final RoutesReportViewHolder.LongClickListener reportListener;
    public final View.OnTouchListener touchListener;
    /**
     * One pool shared by every card's child list, so child item views can be reused from one
     * parent card to another.
     */
    public final RecyclerView.RecycledViewPool viewPool;

    public final AppUtils appState;
    public final String literShortcut;
    public final String kilometersShortcut;
    public final String noActivityText;
    public final String noDataText;



    // Methods
    @Override
    public int getItemCount()
    {
        // A null list is treated as empty.
        return (routes == null) ? 0 : routes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(routes == null) return;
        RouteReport route = routes.get(position);

        RoutesReportViewHolder vHolder = (RoutesReportViewHolder)holder;
        // A date of -1 shows a dash; otherwise the value is taken as seconds, and multiplying by
        // 1000L gives long milliseconds for DateFormat.
        vHolder.date.setText( route.getDate() == -1 ? "—" : DateFormat.format("EE dd-MM-yyyy", route.getDate() * 1000L).toString() );
        // Visibility of the value views: shown when at least one value is present
        int showWhat = (route.getFirstOdometer() != null || route.getTotalFuelConsumption() != null || route.getTotalDistance() != null) ? 0 : 4;

        if(showWhat != 0)
        {
            // With no values, the message depends on whether an activity list exists: null gives
            // noActivityText, non-null gives noDataText.
            vHolder.noActivity.setText(route.getRoutesVehicleActivity() == null ? noActivityText : noDataText);
        }
        else
        {
            vHolder.firstOdometer.setText( appState.formatValueInternal("—", route.getFirstOdometer(), null, kilometersShortcut) );
            vHolder.totalFuelConsumption.setText( appState.formatValueInternal("—", route.getTotalFuelConsumption(), null, literShortcut) );
            vHolder.totalDistance.setText( appState.formatValueInternal("—", route.getTotalDistance(), null, kilometersShortcut) );
        }

        // The message uses the opposite visibility to the three value views, so only one of the
        // two is shown.
        vHolder.noActivity.setVisibility( (showWhat == 0) ? 4 : 0 );
        vHolder.firstOdometer.setVisibility(showWhat);
        vHolder.totalFuelConsumption.setVisibility(showWhat);
        vHolder.totalDistance.setVisibility(showWhat);

        if(route.getRoutesVehicleActivity() != null)
        {
            // Update adapter
            RoutesReportAdapter adapter = (RoutesReportAdapter)vHolder.childRecycleView.getAdapter();
            // The child adapter is reused across binds, so its items are replaced and the whole
            // child list is redrawn.
            adapter.items = route.getRoutesVehicleActivity();
            adapter.notifyDataSetChanged();

            vHolder.childRecycleView.setVisibility(View.VISIBLE);
        }
        else
        {
            vHolder.childRecycleView.setVisibility(View.GONE);
        }

        vHolder.timeLineTop.setVisibility( (route.getRouteStatusTop() == 1) ? View.VISIBLE : View.GONE );
        // Bottom status 2 hides the connector but keeps its space, 1 removes it, and any other
        // value shows it.
        vHolder.timeLineBottom.setVisibility((route.getRouteStatusBottom() == 2) ? View.INVISIBLE : (route.getRouteStatusBottom() == 1) ? View.GONE : View.VISIBLE);
}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RoutesReportViewHolder holder = new RoutesReportViewHolder(touchListener, reportListener, ViewInflater.inflate(parent, R.layout.routes_report_item_card, parent, false));

        // Prepare child items view
        holder.childRecycleView.setLayoutManager(new LinearLayoutManager(context));
        holder.childRecycleView.setNestedScrollingEnabled(false);
        // The child adapter starts with null items; onBindViewHolder fills it when the route has
        // activity.
        holder.childRecycleView.setAdapter(new RoutesReportAdapter(context, null, childItemListener));
        holder.childRecycleView.setRecycledViewPool(viewPool);

        return holder;
    }


    public RoutesReportAdapter2(Context context,
                                List<RouteReport> routes,
                                RoutesReportAdapter.ReportHost childItemListener,
                                RoutesReportViewHolder.LongClickListener reportListener,
                                View.OnTouchListener touchListener)
    {
        this.context = context;
        this.routes = routes;
        this.childItemListener = childItemListener;
        this.reportListener = reportListener;
        this.touchListener = touchListener;

        viewPool = new RecyclerView.RecycledViewPool();

        // All adapters use the same AppUtils instance to format values.
        appState = AppUtils.InstanceHolder.instance;
        literShortcut = context.getString(R.string.liter_shortcut);
        kilometersShortcut = context.getString(R.string.kilometers_hortcut);
        noActivityText = context.getString(R.string.noActivity);
        noDataText = context.getString(R.string.noData);
    }
}
