/*
 * Holds the views of one row in a car list: the constructor looks up each child view once, and the
 * getters hand those views to whatever code fills them with data. Clicks are reported to the host,
 * with the row's adapter position. A tap on the driver-names area or the tacho-detail area goes to
 * dragonflyCarSelectedBtn, and a tap anywhere else on the row goes to carSelectedBtn. A null host
 * makes every click a no-op.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

public class CarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View color;
    private final TextView name;
    private final TextView objectType;
    private final View messageCounterNotify;
    private final TextView messageCounter;


    private final View driversNamesView;
    private final View tachoMainView;
    private final View tachoDetailsView;

    private final TextView driver1Name;
    private final TextView driver2Name;

    private final TextView dayDriving, dayRest, dayWork, dayStandBy, startWorkingDay;
    private final AppCompatImageView imDayDriving, imDayRest,imDayWork, imDayStandBy;

    /**
     * May be null; onClick checks it before each use.
     */
    private  final CarListAdapter.CarListHost callback;


    public CarViewHolder(CarListAdapter.CarListHost callback, View cView) {
        super(cView);
        color = cView.findViewById(R.id.carList_carState);
        name = cView.findViewById(R.id.carList_main_txt);
        objectType = cView.findViewById(R.id.carList_detail_txt);

        messageCounterNotify = cView.findViewById(R.id.msgNotLayout);
        // Searched inside messageCounterNotify, so the counter must sit within that layout; if the
        // layout itself is not found, findViewById returns null and this line throws.
        messageCounter = messageCounterNotify.findViewById(R.id.msgsNotify);

        driversNamesView = cView.findViewById(R.id.carList_driverNamesLayout);
        // Registering this child as its own click target keeps its taps from reaching the row's
        // listener, which is what lets onClick tell it apart by id.
        driversNamesView.setOnClickListener(this);
        tachoMainView = cView.findViewById(R.id.carList_mainView);
        tachoDetailsView = cView.findViewById(R.id.carList_detailTachoView);
        tachoDetailsView.setOnClickListener(this);

        // Both driver names are looked up within the driver-names layout, not the whole row.
        driver1Name = driversNamesView.findViewById(R.id.carList_driverName1);
        driver2Name = driversNamesView.findViewById(R.id.carList_driverName2);

        dayDriving = cView.findViewById(R.id.carList_lbDayDriving);
        dayRest = cView.findViewById(R.id.carList_lbDayRest);
        dayWork = cView.findViewById(R.id.carList_lbDayWork);
        dayStandBy = cView.findViewById(R.id.carList_lbStandBy);
        startWorkingDay = cView.findViewById(R.id.carList_lbStartWorkingDay);

        imDayDriving = cView.findViewById(R.id.carList_imDayDriving);
        imDayRest = cView.findViewById(R.id.carList_imDayRest);
        imDayWork = cView.findViewById(R.id.carList_imDayWork);
        imDayStandBy = cView.findViewById(R.id.carList_imDayStandBy);

        this.callback = callback;
        // Covers taps that land outside the two sub-areas registered above.
        cView.setOnClickListener(this);
    }

    /**
     * The getters return the live views themselves, so callers change the row directly while
     * binding.
     */
    public TextView getDayRest() {
        return dayRest;
    }

    public TextView getName() {
        return name;
    }

    public TextView getDayStandBy() {
        return dayStandBy;
    }

    public View getMessageCounterNotify() {
        return messageCounterNotify;
    }

    public AppCompatImageView getImDayWork() {
        return imDayWork;
    }

    public TextView getDayWork() {
        return dayWork;
    }

    public TextView getDayDriving() {
        return dayDriving;
    }

    public AppCompatImageView getImDayStandBy() {
        return imDayStandBy;
    }

    public View getDriversNamesView() {
        return driversNamesView;
    }

    public View getTachoDetailsView() {
        return tachoDetailsView;
    }

    public TextView getObjectType() {
        return objectType;
    }

    public View getTachoMainView() {
        return tachoMainView;
    }

    public View getColor() {
        return color;
    }

    public TextView getDriver1Name() {
        return driver1Name;
    }

    public TextView getDriver2Name() {
        return driver2Name;
    }

    public TextView getMessageCounter() {
        return messageCounter;
    }

    public TextView getStartWorkingDay() {
        return startWorkingDay;
    }

    @Override
    public void onClick(View v) {
        if ( callback != null) {
            // Example: a tap on the driver-names layout matches the first id and calls
            // dragonflyCarSelectedBtn(position); a tap on the row background reaches the else
            // branch. getAdapterPosition can be RecyclerView.NO_POSITION during layout changes and
            // is passed through as it is.
            if(v.getId() == R.id.carList_driverNamesLayout || v.getId() == R.id.carList_detailTachoView) {
                callback.dragonflyCarSelectedBtn(getAdapterPosition());
            } else
                callback.carSelectedBtn(getAdapterPosition());
        }
    }

    public AppCompatImageView getImDayRest() {
        return imDayRest;
    }

    public AppCompatImageView getImDayDriving() {
        return imDayDriving;
    }
}
