/*
 * Backs a vehicle list with one row per vehicle and lets the rows be filtered by search text.
 * getView reuses or inflates a row and fills it from the vehicle at that position in visibleCars:
 * colour, name, object type, driver names, an optional tachograph time panel and a message badge.
 * The filter builds a new list from cars, and publishResults puts that list into visibleCars,
 * refreshes the list and reports the new count. visibleCars starts as the same list object as
 * cars. selectedCars gathers the vehicles whose time panel is shown while rows are bound.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class CarListAdapter2 extends BaseAdapter implements Filterable {

    /**
     * Called with the size of visibleCars each time filter results are published.
     */
    public interface OnCountChangedListener{
        void onCountChanged(final int count);
    }
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * cars is the full source list and visibleCars is what the rows show. Both point to the same
     * list until the first filter publish replaces visibleCars.
     */
    public List<VehicleMarker> cars, visibleCars;
    public final View.OnClickListener driverClickListener;
    public OnCountChangedListener countListener;
    /**
     * Resolved once in the constructor. alertColor marks a driver who is not logged in on a
     * vehicle with a tachograph; defaultColor is used in every other case.
     */
    public final int defaultColor, alertColor;
    public final AppUtils timeFormatter;
    /**
     * Keyed by vehicle id, so a vehicle bound again replaces its own entry. Filled in getView
     * whenever a row shows the time panel.
     */
    public final Map<String, VehicleMarker> selectedCars = new HashMap<>();

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View vi = convertView;
        TachoViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its view lookups are cached
        // in the holder, which is stored as the tag so reused rows skip findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_car_list_single, parent, false);
            holder = new TachoViewHolder();

            holder.color = vi.findViewById(R.id.carList_carState);
            holder.name = vi.findViewById(R.id.carList_main_txt);
            holder.objectType = vi.findViewById(R.id.carList_detail_txt);
            holder.messageCounterNotify = vi.findViewById(R.id.msgNotLayout);
            holder.messageCounter = holder.messageCounterNotify.findViewById(R.id.msgsNotify);

            holder.driversNamesView = vi.findViewById(R.id.carList_driverNamesLayout);
            // The same listener is attached to both the names layout and the details panel when
            // the row is created, so the listener must work out which row was clicked.
            holder.driversNamesView.setOnClickListener(this.driverClickListener);
            holder.tachoMainView =  vi.findViewById(R.id.carList_mainView);
            holder.tachoDetailsView = vi.findViewById(R.id.carList_detailTachoView);
            holder.tachoDetailsView.setOnClickListener(this.driverClickListener);
            holder.driver1Name = holder.driversNamesView.findViewById(R.id.carList_driverName1);
            holder.driver2Name = holder.driversNamesView.findViewById(R.id.carList_driverName2);

            holder.dayDriving = vi.findViewById(R.id.carList_lbDayDriving);
            holder.dayRest = vi.findViewById(R.id.carList_lbDayRest);
            holder.dayWork = vi.findViewById(R.id.carList_lbDayWork);
            holder.dayStandBy = vi.findViewById(R.id.carList_lbStandBy);
            holder.startWorkingDay =  vi.findViewById(R.id.carList_lbStartWorkingDay);
            holder.imDayDriving =  vi.findViewById(R.id.carList_imDayDriving);
            holder.imDayRest =  vi.findViewById(R.id.carList_imDayRest);
            holder.imDayWork =  vi.findViewById(R.id.carList_imDayWork);
            holder.imDayStandBy =  vi.findViewById(R.id.carList_imDayStandBy);



            vi.setTag(holder);

        } else holder = (TachoViewHolder) convertView.getTag();

        // pos indexes visibleCars, not cars, so positions follow the current filter.
        VehicleMarker ce = visibleCars.get(pos);



            holder.color.setBackgroundColor(ce.getColor());
            holder.name.setText(ce.getName());
            holder.objectType.setText(ce.getObjectType());

            // The driver section appears only when at least one driver name is present; otherwise
            // the names are hidden and the main view is shown.
            if(ce.getDriver1Name()!=null || ce.getDriver2Name()!=null){
                holder.driversNamesView.setVisibility(View.VISIBLE);
            if(ce.getDriver1Name()!=null) {
                holder.driver1Name.setText(ce.getDriver1Name());
                // With a tachograph and driver 1 logged out, the text is alertColor. Without a
                // tachograph it is always defaultColor, whatever the login state.
                holder.driver1Name.setTextColor(ce.hasTachograph()?
                        (ce.isDriver1LoggedIn()?defaultColor:alertColor):defaultColor);
            }
            if(ce.getDriver2Name()!=null) {
                holder.driver2Name.setText(ce.getDriver2Name());
                holder.driver2Name.setTextColor(ce.hasTachograph()?
                        (ce.isDriver2LoggedIn()?defaultColor:alertColor):defaultColor);
                // Visibility is set in both branches because a recycled row may still show the
                // second name of the vehicle it held before.
                holder.driver2Name.setVisibility(View.VISIBLE);
            } else {
                holder.driver2Name.setVisibility(View.GONE);
            }

                // The names can be clicked only on vehicles with a tachograph.
                holder.driversNamesView.setClickable(ce.hasTachograph());



// Driver Time Data View Handling
                if(ce.isTachoDeatilsClicked() && ce.hasTachograph()) {
                    selectedCars.put(ce.getId(), ce);
                    holder.tachoMainView.setVisibility(View.GONE);
                    holder.tachoDetailsView.setVisibility(View.VISIBLE);


                    // Every detail text takes its colour from driver 1's login state alone.
                    final int textColor = ce.isDriver1LoggedIn()?defaultColor:alertColor;
                    // The unit shortcuts come from string resources and are passed to
                    // formatMinutes with each minute value.
                    String dayShortcut = context.getString(R.string.day_shortcut);
                    String hourShortcut = context.getString(R.string.hour_shortcut);
                    String minShortcut = context.getString(R.string.minute_shortcut);

                    holder.dayWork.setText(timeFormatter.formatMinutes(true, ce.getDayWork(),
                            dayShortcut,hourShortcut,minShortcut));
                    holder.dayWork.setTextColor(textColor);

                    holder.dayDriving.setText(timeFormatter.formatMinutes(true, ce.getDayDriving(),
                            dayShortcut,hourShortcut,minShortcut));
                    holder.dayDriving.setTextColor(textColor);
                    holder.dayRest.setText(timeFormatter.formatMinutes(true, ce.getDayRest(),
                            dayShortcut,hourShortcut,minShortcut));
                    holder.dayRest.setTextColor(textColor);

                    holder.dayStandBy.setText(timeFormatter.formatMinutes(true, ce.getDayStandBy(),
                            dayShortcut,hourShortcut,minShortcut));
                    holder.dayStandBy.setTextColor(textColor);

                    // A start value of 0 means no data. Any other value is treated as seconds, and
                    // multiplying by the long literal 1000L gives a long product, so 1,700,000,000
                    // becomes 1,700,000,000,000 ms without int overflow. The text reads as the
                    // start label, a colon, a line break, then the date or the no-data shortcut.
                    holder.startWorkingDay.setText(ce.getStartWorkingDay()==0?
                            context.getString(R.string.start).concat(":\n ")
                                    .concat(context.getString(R.string.noData_shortcut)):
                            context.getString(R.string.start).concat(":\n ")
                                    .concat(DateFormat.format("dd-MM-yyyy HH:mm:ss",
                                            ce.getStartWorkingDay()*1000L).toString()));
                    holder.startWorkingDay.setTextColor(textColor);


                    // The four icons switch between the normal drawables and the "_out" drawables
                    // according to driver 1's login state.
                    if(ce.isDriver1LoggedIn()) {
                        holder.imDayDriving.setBackgroundResource(R.drawable.kier_jazda);
                        holder.imDayRest.setBackgroundResource(R.drawable.kierowcy_pauza);
                        holder.imDayWork.setBackgroundResource(R.drawable.kierowcy_praca);
                        holder.imDayStandBy.setBackgroundResource(R.drawable.kierowcy_dysp);
                    } else {
                        holder.imDayDriving.setBackgroundResource(R.drawable.kier_jazda_out);
                        holder.imDayRest.setBackgroundResource(R.drawable.kierowcy_pauza_out);
                        holder.imDayWork.setBackgroundResource(R.drawable.kierowcy_praca_out);
                        holder.imDayStandBy.setBackgroundResource(R.drawable.kierowcy_dysp_out);
                    }


                } else {
                    // Reset explicitly so a recycled row that showed the details panel goes back
                    // to the main view.
                    holder.tachoMainView.setVisibility(View.VISIBLE);
                    holder.tachoDetailsView.setVisibility(View.GONE);
                }
            } else {
                holder.driversNamesView.setVisibility(View.GONE);
                holder.tachoMainView.setVisibility(View.VISIBLE);
                holder.tachoDetailsView.setVisibility(View.GONE);
            }



            // The badge shows only for a positive counter; zero hides it.
            if(ce.getMessageCounter()>0) {
                holder.messageCounter.setText(String.valueOf(ce.getMessageCounter()));
                holder.messageCounterNotify.setVisibility(View.VISIBLE);
            }else
                holder.messageCounterNotify.setVisibility(View.GONE);


        return vi;
    }

    @Override
    public int getCount() {
        // The count follows visibleCars, so filtering changes how many rows exist.
        return visibleCars.size();
    }

    @Override
    public Object getItem(int i) {
        return visibleCars.get(i);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so it does not identify a vehicle across filter changes.
        return pos;
    }

    // Konstruktor
    public CarListAdapter2(Context context, List<VehicleMarker> cars, View.OnClickListener driverClickListener, OnCountChangedListener countListener) {
        // Local Objects
        this.context = context;
        // Uses the shared formatter instance held in AppUtils.InstanceHolder.
        this.timeFormatter = AppUtils.InstanceHolder.instance;
        this.cars = cars;
        this.visibleCars = cars;
        this.inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.driverClickListener = driverClickListener;
        this.countListener=countListener;

        this.defaultColor = ContextCompat.getColor(context, R.color.text_black);
        this.alertColor = ContextCompat.getColor(context, R.color.red);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence searchTxt) {
                final FilterResults oReturn = new FilterResults();
                final List<VehicleMarker> results = new ArrayList<>();
                // Empty or null text still produces a new list holding every car, so after the
                // search is cleared visibleCars is no longer the same object as cars.
                if (searchTxt == null || searchTxt.length() == 0) {
                    results.addAll(cars);
                } else {
                    // Spaces are removed and the case is lowered on both sides before the
                    // substring test. For example, "ab 12" becomes "ab12" and matches the name "AB
                    // 123", which becomes "ab123". Null names and null driver names are skipped.
                    String filterPattern = searchTxt.toString().replaceAll(" ", "").toLowerCase();
                    for (final VehicleMarker ce : cars)

                        if((ce.getName() != null && ce.getName().replaceAll(" ","").toLowerCase().contains(filterPattern)) ||
                                (ce.getDriver1Name() != null && ce.getDriver1Name().replaceAll(" ","").toLowerCase().contains(filterPattern)) ||
                                (ce.getDriver2Name() != null && ce.getDriver2Name().replaceAll(" ","").toLowerCase().contains(filterPattern))) {
                            results.add(ce);
                        }
                }
                oReturn.values = results;
                oReturn.count = results.size();
                return oReturn;
            }

            @Override
            public void publishResults(CharSequence contraint, FilterResults results) {
                // visibleCars is swapped first so that notifyDataSetChanged makes getView and
                // getCount read the filtered list, and then the listener gets the new size.
                visibleCars = (List<VehicleMarker>) results.values;
                notifyDataSetChanged();
                if(countListener!=null) countListener.onCountChanged(visibleCars.size());

            }
        };
    }
}
