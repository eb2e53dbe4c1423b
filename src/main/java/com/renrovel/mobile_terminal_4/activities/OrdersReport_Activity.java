/*
 * Shows a report of orders that the launching code hands over in static fields. The toolbar title
 * carries the order count, and the subtitle is built from a status filter and a time range passed
 * as intent extras. onCreate puts the list into an OrderAdapter inside a RecyclerView and attaches
 * a search box whose listener sends queries to the adapter's filter. Tapping a row opens a details
 * dialog, which is created once and reused, and which reads the static settings and translation
 * maps. These static fields are the state shared by the caller, onCreate and the click handler.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;
import com.uxcam.UXCam;

import app.ui.BackClickListener2;
import androidx.core.content.res.ResourcesCompat;
import app.ui.OrderAdapter;
import app.ui.OrderDetailsBuilder;
import app.ui.OrderViewHolder;
import app.ui.ProfileSettings;

import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class OrdersReport_Activity extends BaseClass_Activity {

    /**
     * Must be set before onCreate, since the title and the adapter read it there; onDestroy clears
     * it to null once the screen finishes.
     */
    public static List<ReportOrder> ordersList;
    /**
     * Read only when a row is clicked, where they are passed unchanged to the details dialog.
     */
    public static Map<String, Map<String, String>> translationsMap;
    public static Map<String, ProfileSettings> settingsMap;

    /**
     * Filled from intent extras in onCreate and used here only to build the subtitle.
     */
    public long timeFrom, timeTo;
    public int statusMode;

    public final AppUtils helper = AppUtils.InstanceHolder.instance;

    public OrderDetailsBuilder dialog;
    public OrderAdapter ordersAdapter;

    /**
     * Calls ordersAdapter, which onCreate assigns before it attaches this listener, so the adapter
     * exists by the time any query arrives.
     */
    public final SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                // Filters the report list; an empty query clears the filter
                @Override
                public boolean onQueryTextSubmit(String s) {
                    String text = s.isEmpty()
                            ? null
                            : s;

                    ordersAdapter.filter.filter(text);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Returning false leaves typing to the default handling; filtering happens on
                    // submit, and on clearing the text, which the search box never submits.
                    if (s.isEmpty()) return onQueryTextSubmit(s);
                    return false;
                }
            };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders_report);

        helper.lockPortraitOrientation(this);

        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        Intent intent = getIntent();

        // A missing extra gives 0, which DateFormat shows as the epoch instant in local time.
        timeFrom = intent.getLongExtra("TIME_FROM", 0);
        timeTo = intent.getLongExtra("TIME_TO", 0);
        // Without the extra, statusMode is 30, which matches none of the cases below and so shows
        // the all-available label.
        statusMode = intent.getIntExtra("ORDERS_TO_DOWNLOAD", 30);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The default title is blanked so that only the custom title and subtitle views inside the
        // toolbar show text.
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("");

        // The count is appended to the localized label, so a list of 12 orders gives the label
        // followed by " (12)".
        String tittleText = String.format(getString(R.string.ordersReport)
                + " (%1$d)", ordersList.size());

        AppCompatTextView tittle = toolbar.findViewById(R.id.toolbar_customTitle);
        tittle.setText(tittleText);

        // Status filter passed in the intent
        String statusText;
        // Only 2, 8 and 16 get their own label; any other value falls to the default.
        switch (statusMode) {
            case 2:
                statusText = getString(R.string.unrealized);
                break;
            case 8:
                statusText = getString(R.string.completed);
                break;
            case 16:
                statusText = getString(R.string.canceled);
                break;
            default:
                statusText = getString(R.string.allAvailable);
        }

        // The subtitle has two lines: the status label, then both ends of the range in
        // day-month-year hour:minute form, joined by a spaced dash.
        String timeRange = new StringBuilder().append(statusText).append("\n")
                .append(DateFormat.format("dd-MM-yyyy HH:mm", timeFrom)
                        .toString())
                .append(" ").append("—").append(" ")
                .append(DateFormat.format("dd-MM-yyyy HH:mm", timeTo)
                        .toString())
                .toString();

        AppCompatTextView subTitle = toolbar.findViewById(R.id.toolbar_customSubtitle);
        subTitle.setText(timeRange);

        Button btn = toolbar.findViewById(R.id.toolbar_button);
        btn.setText(getString(R.string.back));
        btn.setOnClickListener(new BackClickListener2(this));

        RecyclerView ordersRV = findViewById(R.id.ordersReport_recycleView);

        ItemClickListener onItemClickListener = new ItemClickListener();
        ordersAdapter = new OrderAdapter(this, -1,
                ordersList, onItemClickListener);
        ordersAdapter.cardType = 1;

        // The RecyclerView's own size does not depend on how many rows the adapter holds, so
        // filtering does not force a new layout pass for the view itself.
        ordersRV.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this);

        ordersRV.setLayoutManager(layoutManager);

        // With no item animator, rows change at once when a search narrows or restores the list.
        ordersRV.setItemAnimator(null);
        ordersRV.setAdapter(ordersAdapter);

        //Wyszukiwanie
        AppCompatTextView searchViewTittle = findViewById(R.id.searchView_line_tittle);

        searchViewTittle.setText(R.string.searching);

        SearchView searchBox = findViewById(R.id.searchView_line);

        searchBox.setOnQueryTextListener(queryListener);
        // Expanding keeps the search field open instead of showing only an icon, and clearing
        // focus stops the keyboard from opening as the screen starts.
        searchBox.onActionViewExpanded();
        searchBox.clearFocus();

        EditText editText = searchBox.findViewById(R.id.search_src_text);

        // The inner text field takes the search box's top and bottom padding, keeps its own start
        // padding and drops its end padding.
        editText.setPadding(
                editText.getPaddingStart(),
                searchBox.getPaddingTop(),
                0,
                searchBox.getPaddingBottom()
        );

        editText.setTypeface(
                ResourcesCompat.getFont(this, R.font.lato)
        );
    }

    @Override
    public void onDestroy() {
        // The static report data is dropped here so it does not outlive the screen; a new launch
        // needs the caller to set all three fields again. A screen the system recreates keeps it.
        if (isFinishing()) {
            ordersList = null;
            translationsMap = null;
            settingsMap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Both transition arguments use the same slide-out animation for the closing screen and
        // the one it returns to.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    public class ItemClickListener implements
            OrderViewHolder.OrderClickListener {

        @Override
        public void onOrderClick(int position, View v) {
            // The dialog builder is created on the first tap and kept for later taps.
            if (dialog == null)
                dialog = new OrderDetailsBuilder(OrdersReport_Activity.this, 1);

            // Any dialog still open is dismissed first, so only one order's details are shown at a
            // time.
            dialog.dismissDialog();

            // The order is looked up through the adapter by the position the view holder reports,
            // not taken from ordersList directly.
            ReportOrder order = ordersAdapter.getItem(position);

            dialog.showOrderDetails(order, settingsMap, translationsMap, null);
        }
    }
}
