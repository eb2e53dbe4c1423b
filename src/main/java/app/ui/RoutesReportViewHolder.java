package app.ui;

import androidx.appcompat.widget.PopupMenu;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.activities.RoutesReport_Activity;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * View holder of a single day in the routes report.
 * A long click opens a popup menu leading to other reports for the clicked route.
 */

public class RoutesReportViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    public View timeLineTop;
    public View timeLineBottom;
    public TextView date;
    public TextView noActivity;
    public AppCompatTextView firstOdometer;
    public AppCompatTextView totalFuelConsumption;
    public AppCompatTextView totalDistance;
    public RecyclerView childRecycleView;

    private final LongClickListener longClickListener;

    /**
     * The touch listener is set on the item view so that the activity can record the last touch
     * position, which the long click then uses to place the popup.
     */
    public RoutesReportViewHolder(View.OnTouchListener touchListener, LongClickListener longClickListener, View itemView) {
        super(itemView);
        this.timeLineTop = itemView.findViewById(R.id.routesReport_timeLineTop);
        this.timeLineBottom = itemView.findViewById(R.id.routesReport_timeLineBottom);
        this.date = itemView.findViewById(R.id.routesReport_date);
        this.noActivity = itemView.findViewById(R.id.routesReport_noActivity);
        this.firstOdometer = itemView.findViewById(R.id.routesReport_odometer);
        this.totalFuelConsumption = itemView.findViewById(R.id.routesReport_fuelCounter);
        this.totalDistance = itemView.findViewById(R.id.routesReport_distance);
        this.childRecycleView = itemView.findViewById(R.id.routesReport_childRecycleView);
        this.longClickListener = longClickListener;
        itemView.setOnLongClickListener(this);
        itemView.setOnTouchListener(touchListener);
    }

    /**
     * Shows the popup menu for the clicked route at the last touch position.
     *
     * @param v view receiving the long click, the popup anchor is added to it
     * @return  true, the long click is always consumed
     */

    @Override
    public boolean onLongClick(View v) {
        // The listener field is only checked for null. Its concrete type is then assumed to be
        // CallbackHub, and its target is assumed to be a RoutesReport_Activity.
        if (longClickListener != null)
        {
            int adapterPosition = getAdapterPosition();
            RoutesReport_Activity activity = (RoutesReport_Activity) ((CallbackHub) longClickListener).target;
            // The static route list is indexed with the adapter position, so it has to stay in
            // step with the adapter's items. Days without a route report get no popup, but the
            // click is still consumed.
            if (null != RoutesReport_Activity.routeList.get(adapterPosition).getRouteStartEndRange()) {
                // The stored values are treated as seconds and widened to long before the
                // multiplication, so the result in milliseconds does not overflow an int. For
                // example, 1700000000 seconds becomes 1700000000000 ms.
                long date = ((long) RoutesReport_Activity.routeList.get(adapterPosition).getRouteStartEndRange().getStart()) * 1000;
                long time = ((long) RoutesReport_Activity.routeList.get(adapterPosition).getRouteStartEndRange().getEnd()) * 1000;
                // invisible 1x1 anchor view at the touch point for the popup menu
                View mView = new View(activity);
                mView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                mView.setBackgroundColor(Color.TRANSPARENT);
                mView.setX(activity.touchX);
                mView.setY(activity.touchY);
                // The clicked item view has to be a ViewGroup so the anchor can be added to it.
                // RefreshHelper is given both views, the parent and the anchor.
                ViewGroup mViewToAdd = (ViewGroup) v;
                mViewToAdd.addView(mView);
                PopupMenu popup = new PopupMenu(activity, mView, Gravity.CENTER, 0,
                        R.style.popupMenu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.go_to_report_menu, popup.getMenu());
                IdentityStore identityStore = new IdentityStore();
                List<Permission> permissions = null;
                if (Session.accountSettings.whoami != null) {
                    permissions = Session.accountSettings.whoami.getPermissions();
                }
                // Missing permissions hide the item. With no identity or no permission list, both
                // restricted entries are hidden.
                if (permissions == null || !identityStore.isAllowed(permissions, "FLEET", "ROUTEANIMATION")) {
                    popup.getMenu().findItem(R.id.routeAnimation).setVisible(false);
                }
                if (permissions == null || !identityStore.isAllowed(permissions, "REPORT", "EXPLOITATION")) {
                    popup.getMenu().findItem(R.id.exploitation).setVisible(false);
                }
                popup.setOnDismissListener(new RefreshHelper(mViewToAdd, mView));
                popup.setOnMenuItemClickListener(new RouteMenuListener(activity, date, time));
                popup.show();
            }
        }
        return true;
    }

    public interface LongClickListener {
    }
}
