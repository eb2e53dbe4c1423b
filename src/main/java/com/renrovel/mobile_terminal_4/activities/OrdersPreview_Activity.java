/*
 * Shows an orders preview screen with three lists (in progress, saved and finished), each an
 * OrderAdapter over one of the static order lists. selectFilter decides which list is visible and
 * keeps a separate search text for each list. The search box and row clicks act on the adapter
 * that currentFilter selects through getCurrentAdapter. A local broadcast carrying the SSE order
 * message queues a LoadOrdersTask on a single background thread. The static lists and maps are
 * read when onCreate builds the adapters and are cleared once the screen finishes.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;
import com.uxcam.UXCam;

import app.ui.ActionClickListener;
import app.ui.ActionRunner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import valvirel.Vehicle;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import app.ui.OrderAdapter;
import app.ui.OrderDetailsBuilder;
import app.ui.OrderTypeSpinnerListener;
import app.ui.OrdersPreviewClickListener;
import app.ui.OrdersUpdateTask;
import app.ui.OrderViewHolder;
import app.ui.ProfileSettings;
import app.ui.TransportOrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public class OrdersPreview_Activity extends BaseClass_Activity
{
    public final AppUtils appHelper = AppUtils.InstanceHolder.instance;
    /**
     * Static, so the data outlives any one instance and is shared with a recreated screen; the
     * adapters receive whatever these hold at the moment onCreate runs.
     */
    public static List<ReportOrder> inProgressOrdersList;
    public static List<ReportOrder> savedOrdersList;
    public static List<ReportOrder> finishedOrdersList;
    /**
     * Passed with translationsMap to the details dialog on every row click.
     */
    public static Map<String, ProfileSettings> settingsMap;
    public static Map<String, Map<String, String>> translationsMap;
    /**
     * Given to TransportOrderService each time a LoadOrdersTask runs.
     */
    public static Map<String, Vehicle> carsMapById;

    public RecyclerView inProgressRecyclerView, savedRecyclerView, finishedRecyclerView;
    public OrderAdapter inProgressAdapter, savedAdapter, finishedAdapter;
    /**
     * Set only after a successful registration in onCreate, so onDestroy unregisters only a
     * receiver that was actually registered.
     */
    public boolean receiverRegistered;
    /**
     * Created lazily by the receiver and shut down in onDestroy, so it may be null or shut down
     * when a broadcast arrives.
     */
    public ExecutorService backgroundExecutor;
    /**
     * Holds the view id of the selected list button. It is 0 until the first selectFilter call,
     * and getCurrentAdapter treats 0 like the finished list.
     */
    public int currentFilter;
    /**
     * Action the receiver is registered for; senders must use it and put their text under the
     * "MESSAGE" extra.
     */
    public static final String ACTION_ORDERS_PREVIEW_RECEIVER = "ACTION_ORDERS_PREVIEW_RECEIVER";
    public static final String BROADCAST_MSG_VALUE__SSE_ORDER = "BROADCAST_MSG_VALUE__SSE_ORDER";
    public static final String BROADCAST_MSG_KEY__MESSAGE2 = "BROADCAST_MSG_KEY__MESSAGE2";
    public static final String BROADCAST_MSG_KEY__MESSAGE3 = "BROADCAST_MSG_KEY__MESSAGE3";

    // --- ZMIENNE KLASY ---
    public String selectedOrderNo;
    public OrderDetailsBuilder orderDetailsPresenter;
    /**
     * Search text saved for each list when the user leaves it and restored when they return; null
     * until that list has been left once.
     */
    public String inProgressQuery;
    public String operationalQuery;
    public String finishedQuery;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_preview);
        appHelper.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        // ---------- TOOLBAR ----------
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("");
        TextView toolbarTitle = myToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.ordersPreview));
        Button backButton = myToolbar.findViewById(R.id.toolbar_button);
        Drawable backDrawable = getDrawable(R.drawable.rozwiniecie_lewo);
        // The else below belongs to the inner version check, so both tint branches run only for a
        // non-null drawable. A null drawable still reaches
        // setCompoundDrawablesWithIntrinsicBounds, which then shows no icon.
        if(backDrawable != null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // BlendModeColorFilter exists only from API 29; older devices take the PorterDuff
            // overload of the same SRC_ATOP tint.
            backDrawable.setColorFilter
                (
                    new BlendModeColorFilter(ContextCompat.getColor(this, R.color.color2), BlendMode.SRC_ATOP)
                );
        }
        else
        {
            backDrawable.setColorFilter(ContextCompat.getColor(this, R.color.color2), PorterDuff.Mode.SRC_ATOP);
        }
        backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
        backButton.setText(getString(R.string.back));
        backButton.setOnClickListener(new OrdersPreviewClickListener(this, 0));

        // ---------- SZCZEGÓŁY ZLECEN ----------
        OrderItemClickListener orderItemClickListener = new OrderItemClickListener();
        inProgressRecyclerView = findViewById(R.id.ordersPreview_inProgressRecycleView);
        savedRecyclerView = findViewById(R.id.ordersPreview_savedRecycleView);
        finishedRecyclerView = findViewById(R.id.ordersPreview_finishedRecycleView);
        inProgressAdapter = new OrderAdapter(this, 2, inProgressOrdersList, orderItemClickListener);
        savedAdapter = new OrderAdapter(this, 7, savedOrdersList, orderItemClickListener);
        finishedAdapter = new OrderAdapter(this, 3, finishedOrdersList, orderItemClickListener);
        setupRecycler(inProgressRecyclerView, inProgressAdapter);
        setupRecycler(savedRecyclerView, savedAdapter);
        setupRecycler(finishedRecyclerView, finishedAdapter);

        // ---------- PRZEŁĄCZNIKI ----------
        OrdersPreviewClickListener listener = new OrdersPreviewClickListener(this, 1);
        findViewById(R.id.ordersPreview_inProgressButton).setOnClickListener(listener);
        findViewById(R.id.ordersPreview_opearationalButton).setOnClickListener(listener);
        findViewById(R.id.ordersPreview_finishedButton).setOnClickListener(listener);

        // ---------- PRZEŁĄCZNIK WIDOKU ----------
        AppCompatImageView changeViewIV = findViewById(R.id.ordersPreview_changeViewIV);
        final ActionClickListener actionClickListener = new ActionClickListener(this, changeViewIV);
        changeViewIV.setOnClickListener(actionClickListener);
        // Trace: with the icon unselected in the layout, setListMode(false) sets the headline
        // image, marks the icon selected and puts all three adapters in displayMode 1.
        setListMode(changeViewIV.isSelected());

        // ---------- SEARCHVIEW ----------
        ((AppCompatTextView) findViewById(R.id.searchView_line_tittle)).setText(R.string.searching);
        ((AppCompatTextView) findViewById(R.id.spinner_line_tittle)).setText(R.string.orderType);
        SearchView searchView = findViewById(R.id.searchView_line);
        searchView.setOnQueryTextListener(searchListener);
        // Expands the search box so its text field stays shown; clearFocus then removes focus so
        // the field is not focused on entry.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        EditText et = searchView.findViewById(R.id.search_src_text);
        // Keeps the field's start padding, aligns its top and bottom with the SearchView and
        // removes the end padding.
        et.setPadding
        (
                et.getPaddingStart(),
                searchView.getPaddingTop(),
                0,
                searchView.getPaddingBottom()
        );

        Typeface tf = ResourcesCompat.getFont(this, R.font.lato);
        et.setTypeface(tf);

        // ---------- SPINNER LINE ----------
        AppCompatSpinner spinner = findViewById(R.id.spinner_line);
        spinner.setOnItemSelectedListener(new OrderTypeSpinnerListener(this));

        // Przygotuj listę typów zleceń
        List<String> orderTypeList = new ArrayList<>();
        orderTypeList.add(getString(R.string.all));
        orderTypeList.add(getString(R.string.inProgress));
        orderTypeList.add(getString(R.string.notStarted));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_orders_type_textview, orderTypeList);
        spinner.setAdapter(adapter);
        // The adapter's own layout draws the closed spinner; this layout draws the rows of the
        // open drop-down.
        adapter.setDropDownViewResource(R.layout.item_spinner_orders_type);

        spinner.setSelection(0);

        // ----------------------------------------------------------------------------
        // --- UNIWERSALNY FILTR ---
        selectFilter(R.id.ordersPreview_inProgressButton);

        // --- RECEIVER
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ORDERS_PREVIEW_RECEIVER);
        // A local manager delivers only broadcasts sent inside this app process, to the main
        // thread.
        LocalBroadcastManager.getInstance(this).registerReceiver
        (
            ordersReceiver,
            filter
        );
        receiverRegistered = true;
    }

    /**
     * Maps the selected button id to its adapter; any id other than the first two, including 0,
     * yields the finished adapter.
     */
    public static OrderAdapter getCurrentAdapter(OrdersPreview_Activity activity)
    {
        int id = activity.currentFilter;
        if (id == R.id.ordersPreview_inProgressButton)
        {
            return activity.inProgressAdapter;
        }
        else if (id == R.id.ordersPreview_opearationalButton)
        {
            return activity.savedAdapter;
        }
        else
        {
            return activity.finishedAdapter;
        }
    }

    public final SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            OrderAdapter adapter = getCurrentAdapter(OrdersPreview_Activity.this);
            // An empty query is passed as null to the adapter's filter.
            adapter.filter.filter(query.isEmpty() ? null : query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Returning false leaves typing to default handling; filtering happens on submit, and
            // on clearing the text, which the search box never submits.
            if (newText.isEmpty()) return onQueryTextSubmit(newText);
            // Returning false lets the SearchView handle the change with its default behaviour.
            return false;
        }
    };

    @Override
    public void onDestroy()
    {
        // Unregistering a receiver that was never registered would throw, hence the flag check.
        if (ordersReceiver != null && receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ordersReceiver);
        }

        // A screen the system recreates keeps the static data for its new instance.
        if (isFinishing()) {
            // --- PRZYGOTOWANA LISTA ---
            inProgressOrdersList = null;
            savedOrdersList = null;
            finishedOrdersList = null;

            // --- MAPY ---
            settingsMap = null;
            translationsMap = null;
            carsMapById = null;
        }

        // shutdownNow interrupts a running load and drops queued ones, so no task outlives the
        // screen it reports to.
        if (backgroundExecutor != null)
            backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * isList true shows the stream image, leaves the icon unselected and sets displayMode 0 on
     * every adapter; false does the reverse with displayMode 1. notifyDataSetChanged makes each
     * list rebind its rows in the new mode.
     */
    public final void setListMode(boolean isList)
    {
        AppCompatImageView changeViewIV = findViewById(R.id.ordersPreview_changeViewIV);
        changeViewIV.setImageResource(isList ? R.drawable.stream : R.drawable.headline);
        changeViewIV.setSelected(!isList);

        OrderAdapter currentAdapter;
        if (changeViewIV.isSelected())
        {
            currentAdapter = inProgressAdapter;
            currentAdapter.displayMode = 1;
            currentAdapter.notifyDataSetChanged();

            currentAdapter = savedAdapter;
            currentAdapter.displayMode = 1;
            currentAdapter.notifyDataSetChanged();

            currentAdapter = finishedAdapter;
            currentAdapter.displayMode = 1;
        }
        else
        {
            currentAdapter = inProgressAdapter;
            currentAdapter.displayMode = 0;
            currentAdapter.notifyDataSetChanged();

            currentAdapter = savedAdapter;
            currentAdapter.displayMode = 0;
            currentAdapter.notifyDataSetChanged();

            currentAdapter = finishedAdapter;
            currentAdapter.displayMode = 0;
        }
        // Refreshes the finished adapter, which is the last one assigned in either branch.
        currentAdapter.notifyDataSetChanged();
    }

    public final void selectFilter(int filterId)
    {
        // Selecting the list that is already shown would save and restore the same text, so it
        // returns early.
        if (currentFilter == filterId)
            return;

        // Zapisz aktualny stan wyszukiwania, po czym aktywuj ten zapisany dla nowego filtra.
        SearchView search = findViewById(R.id.searchView_line);
        String currentSearchText = search.getQuery().toString();
        // Stores the text under the list being left; while currentFilter is 0, no case matches and
        // nothing is saved.
        switch (currentFilter)
        {
            case R.id.ordersPreview_inProgressButton:
                inProgressQuery = currentSearchText;
                break;
            case R.id.ordersPreview_opearationalButton:
                operationalQuery = currentSearchText;
                break;
            case R.id.ordersPreview_finishedButton:
                finishedQuery = currentSearchText;
                break;
        }

        currentFilter = filterId;
        String searchText = currentSearchText;

        AppCompatButton openOrdersBtn = findViewById(R.id.ordersPreview_inProgressButton);
        AppCompatButton savedOrdersBtn = findViewById(R.id.ordersPreview_opearationalButton);
        AppCompatButton finishedOrdersBtn = findViewById(R.id.ordersPreview_finishedButton);

        View spinnerLayout = findViewById(R.id.ordersPreview_orderTypeLayout);
        // Hidden first and shown again only in the in-progress case, so the order type spinner
        // appears only with that list.
        spinnerLayout.setVisibility(View.GONE);

        switch (filterId)
        {
            case R.id.ordersPreview_finishedButton:
                openOrdersBtn.setSelected(false);
                savedOrdersBtn.setSelected(false);
                finishedOrdersBtn.setSelected(true);

                inProgressRecyclerView.setVisibility(View.GONE);
                savedRecyclerView.setVisibility(View.GONE);
                finishedRecyclerView.setVisibility(View.VISIBLE);
                searchText = finishedQuery;
                break;
            case R.id.ordersPreview_inProgressButton:
                openOrdersBtn.setSelected(true);
                savedOrdersBtn.setSelected(false);
                finishedOrdersBtn.setSelected(false);

                inProgressRecyclerView.setVisibility(View.VISIBLE);
                savedRecyclerView.setVisibility(View.GONE);
                finishedRecyclerView.setVisibility(View.GONE);
                spinnerLayout.setVisibility(View.VISIBLE);
                searchText = inProgressQuery;
                break;

            case R.id.ordersPreview_opearationalButton:
                openOrdersBtn.setSelected(false);
                savedOrdersBtn.setSelected(true);
                finishedOrdersBtn.setSelected(false);

                inProgressRecyclerView.setVisibility(View.GONE);
                savedRecyclerView.setVisibility(View.VISIBLE);
                finishedRecyclerView.setVisibility(View.GONE);
                searchText = operationalQuery;
                break;

            default:
                return;
        }
        // Restores the target list's saved text; false means no submit, so the restored text does
        // not filter the list by itself.
        search.setQuery(searchText, false);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Both the enter and exit animations are slide_out_right.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    // Odbiór komunikatu.
    public final BroadcastReceiver ordersReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts without a "MESSAGE" text, or with any other value, are ignored.
            String message = intent.getStringExtra("MESSAGE");

            if (message == null)
                return;

            if (message.equals(BROADCAST_MSG_VALUE__SSE_ORDER))
            {
                // A missing filter extra defaults to 30.
                int filter = intent.getIntExtra(BROADCAST_MSG_KEY__MESSAGE2, 30);
                String orderNo = intent.getStringExtra(BROADCAST_MSG_KEY__MESSAGE3);

                // Recreated after onDestroy has called shutdownNow, because submitting to a
                // shut-down executor would throw RejectedExecutionException.
                if (backgroundExecutor == null || backgroundExecutor.isShutdown())
                {
                    backgroundExecutor = Executors.newSingleThreadExecutor();
                }

                // The single-thread executor runs loads one at a time, in the order the broadcasts
                // arrived.
                backgroundExecutor.submit(new LoadOrdersTask(filter, orderNo));
            }
        }
    };

    /**
     * Runs off the main thread, so anything it changes in the UI must be posted back to the main
     * thread.
     */
    public class LoadOrdersTask implements Runnable
    {
        public final OrdersPreview_Activity activity = OrdersPreview_Activity.this;
        public final int filterId;
        public final String payload;

        public LoadOrdersTask(int filterId, String payload)
        {
            this.filterId = filterId;
            this.payload = payload;
        }

        @Override
        public void run()
        {
            TransportOrderService service = new TransportOrderService(OrdersPreview_Activity.this, 0, carsMapById);
            // The filter id from the broadcast selects what is loaded; the OrdersUpdateTask wraps
            // this task and is handed to the service.
            service.loadOrders(true, 0L, 0L, 0, filterId, new OrdersUpdateTask(this, 0));
        }
    }

    public class OrderItemClickListener implements OrderViewHolder.OrderClickListener
    {
        public final OrdersPreview_Activity outer = OrdersPreview_Activity.this;
        @Override
        public void onOrderClick(int position, View view)
        {
            // The position is looked up in the adapter of the currently selected list.
            ReportOrder selectedOrder = getCurrentAdapter(OrdersPreview_Activity.this).getItem(position);
            selectedOrderNo = selectedOrder.getId();

            // The presenter is created on the first click and reused afterwards.
            if(orderDetailsPresenter == null)
            {
                orderDetailsPresenter = new OrderDetailsBuilder(OrdersPreview_Activity.this, 0);
            }

            // Closes any dialog the presenter still holds before it shows the details of the newly
            // clicked order.
            orderDetailsPresenter.dismissDialog();
            orderDetailsPresenter.showOrderDetails(selectedOrder, settingsMap, translationsMap, new ActionRunner(this));
        }
    }

    public final void setupRecycler(RecyclerView rv, OrderAdapter adapter)
    {
        // Fixed size means adapter changes do not trigger a relayout of the RecyclerView; a null
        // animator turns off row change animations, including for the displayMode refreshes.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(null);
        rv.setAdapter(adapter);
    }

}
