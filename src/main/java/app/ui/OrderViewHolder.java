/*
 * Holds the views of one order row in a RecyclerView list, looking each one up by id once in the
 * constructor so that binding code can reach them through the getters without searching the view
 * tree again. The class sets no text, images or visibility itself; callers fill the views. Taps
 * anywhere on the row go to an optional OrderClickListener, along with the row's adapter position.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

public class OrderViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private final AppCompatTextView status;
    private final AppCompatTextView title;
    private final AppCompatTextView startInfo;
    private final AppCompatTextView routeIncome;
    private final AppCompatTextView freight;
    private final AppCompatTextView locationStartAddress;
    private final AppCompatTextView locationStartTime;
    private final AppCompatImageView locationStartImage;
    /**
     * The layout fields are plain Views rather than specific widgets, so callers get only
     * view-level properties through their getters.
     */
    private final View locationFinishLayout;
    private final AppCompatTextView locationFinishAddress;
    private final AppCompatTextView locationFinishTime;
    private final AppCompatImageView locationFinishImage;
    private final AppCompatTextView carRegistrationNo;
    private final AppCompatTextView driverName;
    private final View badgeLayout;
    private final View spaceLayout;
    private final AppCompatTextView badge;
    /**
     * May be null. In that case onClick does nothing, so rows still render but taps have no
     * effect.
     */
    private final OrderClickListener clickListener;

    /**
     * itemView must be inflated from a layout that has every order_* id used below. If an id is
     * missing, findViewById returns null, so that field and its getter are null, and callers fail
     * when they touch it.
     */
    public OrderViewHolder(OrderClickListener clickListener,
                           View itemView) {
        super(itemView);
        status = itemView.findViewById(R.id.order_status);
        title = itemView.findViewById(R.id.order_title);
        startInfo = itemView.findViewById(R.id.order_startInfo);
        routeIncome = itemView.findViewById(R.id.order_routeIncome);
        freight = itemView.findViewById(R.id.order_freight);
        locationStartAddress = itemView
                .findViewById(R.id.order_locationStartAddress);
        locationStartTime = itemView.findViewById(R.id.order_locationStartTime);
        locationStartImage = itemView.findViewById(R.id.order_locationStartImage);
        locationFinishLayout = itemView
                .findViewById(R.id.order_locationFinishLayout);
        locationFinishAddress = itemView
                .findViewById(R.id.order_locationFinishAddress);
        locationFinishTime = itemView.findViewById(R.id.order_locationFinishTime);
        locationFinishImage = itemView
                .findViewById(R.id.order_locationFinishImage);
        carRegistrationNo = itemView.findViewById(R.id.order_carRegNo);
        driverName = itemView.findViewById(R.id.order_driver);
        badgeLayout = itemView.findViewById(R.id.order_badgeLayout);
        spaceLayout = itemView.findViewById(R.id.order_spaceLayout);
        badge = itemView.findViewById(R.id.order_badge);

        this.clickListener = clickListener;
        // Registering on itemView, not on the child views, means the listener always receives the
        // row view itself as v, unless a child consumes the tap with its own listener.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is read at click time, not stored at bind time, so the position stays
        // correct after rows are inserted or removed. It can be RecyclerView.NO_POSITION (-1)
        // while the holder is being removed or a layout is pending, so receivers should check for
        // it before indexing their data.
        if (clickListener != null) clickListener.onOrderClick(getAdapterPosition(), v);
    }

    //<editor-fold desc="Getters">
    public AppCompatTextView getCarRegistrationNo() {
        return carRegistrationNo;
    }

    public AppCompatTextView getStartInfo() {
        return startInfo;
    }

    public AppCompatTextView getDriverName() {
        return driverName;
    }

    public View getSpaceLayout() {
        return spaceLayout;
    }

    public AppCompatTextView getLocationStartTime() {
        return locationStartTime;
    }

    public AppCompatTextView getFreight() {
        return freight;
    }

    public View getBadgeLayout() {
        return badgeLayout;
    }

    public AppCompatImageView getLocationStartImage() {
        return locationStartImage;
    }

    public View getLocationFinishLayout() {
        return locationFinishLayout;
    }

    public AppCompatTextView getStatus() {
        return status;
    }

    public AppCompatTextView getBadge() {
        return badge;
    }

    public AppCompatTextView getLocationFinishAddress() {
        return locationFinishAddress;
    }

    public AppCompatImageView getLocationFinishImage() {
        return locationFinishImage;
    }

    public AppCompatTextView getRouteIncome() {
        return routeIncome;
    }

    public AppCompatTextView getTitle() {
        return title;
    }

    public AppCompatTextView getLocationStartAddress() {
        return locationStartAddress;
    }

    public AppCompatTextView getLocationFinishTime() {
        return locationFinishTime;
    }
    //</editor-fold>

    public interface OrderClickListener {
        /**
         * position is the adapter position read at click time and may be -1, as noted in onClick.
         */
        void onOrderClick(int position, View v);
    }
}
