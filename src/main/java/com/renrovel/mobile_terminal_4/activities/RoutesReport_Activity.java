/*
 * Shows a vehicle's route report as a list for the time span and vehicle passed in the launching
 * intent, with the GPS/CAN source and date range in the toolbar. Rows come from the static
 * routeList through RoutesReportAdapter2, which calls back into ReportItemCallback to resolve
 * start addresses. Each lookup runs on reportExecutor and ends in a ReportHandler message. That
 * message hops through backgroundExecutor and back to the main looper to refresh either one row's
 * nested adapter or the whole list. The busy-off receiver is registered only between onResume and
 * onPause.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uxcam.UXCam;

import app.ui.BackClickListener2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.BusyMessageReceiver;
import app.ui.CallbackHub;
import valvirel.Vehicle;
import app.ui.RouteReport;
import app.ui.RoutesReportAdapter;
import app.ui.RoutesReportAdapter2;
import app.ui.MessageBar;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public  class RoutesReport_Activity extends BaseClass_Activity {
    public final AppUtils reportHelper;
    public BusyMessageReceiver busyOffReceiver;
    public static List<RouteReport> routeList;
    public String carName;
    public String carSn;
    public Vehicle routeData;
    public long timeFrom;
    public long timeTo;
    public RoutesReportAdapter2 routesAdapter;
    public ExecutorService reportExecutor;
    public ExecutorService backgroundExecutor;

    // Touch position tracking
    public float touchX;
    public float touchY;


    /**
     * Keeps the coordinates of the latest finger-down on a row in touchX and touchY for later
     * readers; other move and up events leave them unchanged.
     */
    public class TouchPositionListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
            }
            // Returning false lets the view's own click and scroll handling still run after the
            // position is recorded.
            return false; // the event is not consumed
        }

    }
    /**
     * Single-thread pools run their tasks one at a time in submission order, so lookups and
     * refresh hops never overlap each other.
     */
    public RoutesReport_Activity(){
        reportHelper = AppUtils.InstanceHolder.instance;
        reportExecutor = Executors.newFixedThreadPool(1);
        backgroundExecutor = Executors.newFixedThreadPool(1);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_routes_report);

        reportHelper.lockPortraitOrientation(this);

        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        Intent  intent = getIntent();
        carName = intent.getStringExtra("CAR_NAME");
        carSn = getIntent().getStringExtra("CAR_SN");

        // Looks up the vehicle by its serial number in the list held by Map_Activity.
        routeData = reportHelper.findCarById(carSn, Map_Activity.carList);

        // A missing extra falls back to 0, which DateFormat renders as the epoch in the subtitle.
        timeFrom  = intent.getLongExtra("TIME_FROM", 0);
        timeTo =  intent.getLongExtra("TIME_TO", 0);

        String carName = this.carName;

        Toolbar toolbar = findViewById(R.id.toolbar);  // find toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        TextView toolbar_customTitle = toolbar.findViewById(R.id.toolbar_customTitle);
        String strGpsOrCan;

        boolean hasCAN = getIntent().getBooleanExtra("SELECTED_GPS_OR_CAN",false);
        boolean isUseGPS = getIntent().getBooleanExtra("USE_GPS",false);
        // A 3500 ms snackbar warns that the car has no CAN data only when CAN is absent and GPS
        // was chosen.
        if(!hasCAN&&isUseGPS)MessageBar.makeSnackbar(findViewById(R.id.mainView), getString(R.string.carDontHaveCANUseGPS), 3500).show();

        strGpsOrCan = isUseGPS ? getString(R.string.gps) : getString(R.string.can);
        // Appends the source in parentheses to the report title, formatted with " (%s)".
        toolbar_customTitle.setText(getString(R.string.routesReport).concat(String.format(" (%s)", strGpsOrCan)));
        if (carName != null) {
            TextView toolbar_customSubtitle = toolbar.findViewById(R.id.toolbar_customSubtitle);
            // Builds two lines: the car name, then both bounds as "dd-MM-yyyy HH:mm" joined by " —
            // ".
            final String str =
                    carName.concat("\n") +
                            DateFormat.format("dd-MM-yyyy HH:mm", timeFrom).toString().concat(" ") + "—" + " " +
                            DateFormat.format("dd-MM-yyyy HH:mm", timeTo).toString();

            toolbar_customSubtitle.setText(str);
        }
        Button button = toolbar.findViewById(R.id.toolbar_button);
        button.setText(getString(R.string.back));
        button.setOnClickListener(new BackClickListener2(this));

        busyOffReceiver = new BusyMessageReceiver(this);
        RecyclerView parentRecycleView = findViewById(R.id.routesReport_parentRecycleView);
        final RecyclerView.LayoutManager parentLayoutManager = new LinearLayoutManager(this);
        parentRecycleView.setLayoutManager(parentLayoutManager);
        // With no item animator, the frequent notifyDataSetChanged calls from lookups redraw rows
        // without change animations.
        parentRecycleView.setItemAnimator(null);
        parentRecycleView.setNestedScrollingEnabled(false);

        // The adapter receives the static routeList reference itself, so the clear in onDestroy
        // empties what it shows.
        routesAdapter = new RoutesReportAdapter2(this,
                routeList,
                new ReportItemCallback(),
                new CallbackHub(this),
                new TouchPositionListener()
        );
        parentRecycleView.setAdapter(routesAdapter);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        if(backgroundExecutor!=null)backgroundExecutor.shutdown();
        // shutdownNow interrupts lookups still running, while the background pool is only shut
        // down so already queued refresh hops may still post; ReportHandler recreates that pool if
        // a later message finds it shut down.
        if(reportExecutor!=null)reportExecutor.shutdownNow();
        // routeList is static and shared across instances. Once the screen finishes, clearing it
        // empties the list for every holder of the same reference before the field is dropped; a
        // screen the system recreates keeps it for its new instance.
        if (isFinishing()) {
            routeList.clear();
            routeList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so BUSY_OFF_RECEIVER broadcasts reach this
        // screen only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver( busyOffReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(busyOffReceiver, new IntentFilter("BUSY_OFF_RECEIVER"));
    }

    /**
     * Holds the activity only weakly, so a lookup finishing late neither keeps a closed screen
     * alive nor touches it once collected; being a Handler created without a Looper, it belongs to
     * the thread that constructs it.
     */
    public static class ReportHandler extends Handler {
        public final WeakReference<RoutesReport_Activity> activityRef;
        public ReportHandler(RoutesReport_Activity activity) {
            activityRef = new WeakReference<>(activity);}
        @Override
        public void handleMessage(Message message) {
            RoutesReport_Activity activity = activityRef.get();
            if (activity == null) return;
            List<RouteReport> routeList = RoutesReport_Activity.routeList;

            // Messages arriving after finish or destroy are dropped, so no refresh is queued for a
            // dead screen.
            boolean activityFinishing = activity.isFinishing()||activity.isDestroyed();
            if(!activityFinishing){
                if(activity.backgroundExecutor.isShutdown())
                    activity.backgroundExecutor = Executors.newFixedThreadPool(1);
                // A copy, as the looper recycles the message once this returns.
                activity.backgroundExecutor.execute(new MainThreadPostRunnable(this, Message.obtain(message), activity));
            }
        }

        /**
         * Runs on backgroundExecutor and only forwards the refresh to the main looper, where
         * RecyclerView adapters must be notified.
         */
        public static class MainThreadPostRunnable implements Runnable {

            public final Message message;
            public final RoutesReport_Activity activity;

            public MainThreadPostRunnable(RoutesReport_Activity.ReportHandler handler,
                    Message message, RoutesReport_Activity activity) {
                this.message = message;
                this.activity = activity;
            }

            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new NotifyRunnable(this));
            }
        }

        /**
         * Picks the adapter to refresh from the message: a non-null obj is the ItemTask whose own
         * adapter holds the resolved row, otherwise the whole parent list is redrawn.
         */
        public static class NotifyRunnable implements Runnable{

            public final MainThreadPostRunnable outer;

            public NotifyRunnable(MainThreadPostRunnable outer) {
                this.outer = outer;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {

                RecyclerView.Adapter adapter;
                if (outer.message.obj!=null){
                    adapter = ((RoutesReportAdapter.ItemTask)outer.message.obj).adapter;
                }
                else {
                    adapter = outer.activity.routesAdapter;
                    // The parent adapter is unset before onCreate reaches the adapter setup, and
                    // then there is nothing to refresh.
                    if (adapter==null) return;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class ReportItemCallback implements RoutesReportAdapter.ReportHost {

        // The start address of a route is looked up off the main thread; the handler refreshes
        // the lists when it is in.
        @Override
        public void resolveLocation(int type, int count, int level, double latitude, double longitude, RoutesReportAdapter.ItemTask task) {
            // Each request gets its own ReportHandler, and all of the adapter's arguments are
            // passed through unchanged with the task that identifies the row.
            new ReverseGeocoder().resolveAddressAsync(RoutesReport_Activity.this, reportExecutor,
                    new ReportHandler(RoutesReport_Activity.this), type, count, level, latitude, longitude, task);
        }
    }
}
