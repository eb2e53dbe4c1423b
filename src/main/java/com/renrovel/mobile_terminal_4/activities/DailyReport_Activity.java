/*
 * Shows a vehicle's report entries in a scrolling list. The toolbar title names the data source,
 * GPS or CAN, and the subtitle is built from the car name and time range in the launching intent.
 * The list comes from the static reports field, which must be set before launch. Tapping an entry
 * starts an address lookup on the activity's thread pool and hands it a main-looper handler; each
 * message that handler receives refreshes the whole adapter. The pool is stopped when the screen
 * is destroyed.
 */
package com.renrovel.mobile_terminal_4.activities;

import com.google.android.material.snackbar.Snackbar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.uxcam.UXCam;

import app.ui.BackClickListener2;
import app.ui.DailyReportAdapter;
import app.ui.MessageBar;
import app.ui.ReportItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public class DailyReport_Activity extends BaseClass_Activity {
    /**
     * Filled by the caller before this activity starts and cleared in onDestroy once the screen
     * finishes, so the adapter reads whatever list is present at creation, a recreated screen too.
     */
    public static List<ReportItem> reports;

    // Refreshes the report list when a background lookup posts its result.
    public static class ActivityHandler extends Handler {

        /**
         * Held weakly so a lookup still running after the screen closes does not keep the activity
         * in memory.
         */
        public final WeakReference<DailyReport_Activity> activityRef;

        public ActivityHandler(Looper looper, DailyReport_Activity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // By the time a result arrives the activity may have been collected, be finishing or
            // be destroyed; in any of these cases the message is ignored rather than touching dead
            // views.
            DailyReport_Activity mActivity = activityRef.get();
            boolean isFinished = mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();

            if (isFinished) return;

            if (mActivity.adapter != null) {
                mActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    public class ItemClickListener implements DailyReportAdapter.ClickListener {

        @Override
        public void onClick(final DailyReportAdapter.ClickTarget clickTarget) {
            // A new geocoder and handler are made for each tap; the tapped target is handed over
            // with its coordinates, and the handler's refresh redraws every row once the lookup
            // posts back.
            ReverseGeocoder reverseGeocoder = new ReverseGeocoder();
            reverseGeocoder.resolveAddressAsync(DailyReport_Activity.this,
                    executor,
                    new ActivityHandler(Looper.getMainLooper(), DailyReport_Activity.this),
                    1,
                    1,
                    6,
                    clickTarget.getLocation().latitude,
                    clickTarget.getLocation().longitude,
                    clickTarget);
        }
    }

    public final AppUtils helper = AppUtils.InstanceHolder.instance;

    public final ExecutorService executor;

    {
        // Runs in an instance initializer, so the pool exists before onCreate; it is sized to the
        // processor count, for example 8 threads on an eight-core device, so lookups from several
        // taps can run at once.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    public long timeFrom;
    public long timeTo;
    public DailyReportAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        helper.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        final Intent intent = getIntent();
        String carName = intent.getStringExtra("CAR_NAME");
        // A missing extra defaults to 0, which the subtitle then formats as the epoch instant.
        timeFrom = intent.getLongExtra("TIME_FROM", 0);
        timeTo = intent.getLongExtra("TIME_TO", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        AppCompatTextView appCompatTextView = toolbar.findViewById(R.id.toolbar_customTitle);

        String dailyReportItemTitle = getString(R.string.dailyReport);

        boolean selectedGpsOrCan = intent.getBooleanExtra("SELECTED_GPS_OR_CAN", false);
        boolean useGpsData = intent.getBooleanExtra("USE_GPS", false);

        // The notice appears only when the caller asked for GPS data and the GPS-or-CAN flag is
        // false; it stays for 3500 ms.
        if (!selectedGpsOrCan && useGpsData) {
            Snackbar messageBar = MessageBar.makeSnackbar(findViewById(R.id.mainView), getString(R.string.carDontHaveCANUseGPS), 3500);
            messageBar.show();
        }

        // Appends the source label in brackets, so a title string "Daily report" becomes "Daily
        // report (GPS)" when useGpsData is true and takes the CAN label otherwise.
        dailyReportItemTitle = dailyReportItemTitle.concat(String.format(" (%s)", useGpsData ? getString(R.string.gps) : getString(R.string.can)));

        appCompatTextView.setText(dailyReportItemTitle);

        // Without a car name the subtitle view is left as laid out, so the time range is not shown
        // either.
        if (carName != null) {
            appCompatTextView = toolbar.findViewById(R.id.toolbar_customSubtitle);
            // Produces two lines, the car name and then "dd-MM-yyyy HH:mm — dd-MM-yyyy HH:mm" for
            // timeFrom and timeTo, formatted in the device's time zone.
            appCompatTextView.setText(carName.concat("\n").concat(
                    DateFormat.format("dd-MM-yyyy HH:mm", timeFrom).toString().concat(" ").concat("—").concat(" ").concat(DateFormat.format("dd-MM-yyyy HH:mm", timeTo).toString())
            ));
        }

        Button toolbarButton = toolbar.findViewById(R.id.toolbar_button);
        toolbarButton.setText(getString(R.string.back));
        toolbarButton.setOnClickListener(new BackClickListener2(this));

        RecyclerView dailyReportRecyclerView = findViewById(R.id.dailyReport_recycleView);
        dailyReportRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        dailyReportRecyclerView.setLayoutManager(layoutManager);
        dailyReportRecyclerView.setItemAnimator(null);
        // The adapter gets whatever reports holds now; if the caller did not set it, it receives
        // null.
        adapter = new DailyReportAdapter(this, reports, new ItemClickListener());

        dailyReportRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // Interrupts lookups still running; a result that still gets posted is ignored by
        // ActivityHandler because the activity is finishing or destroyed.
        executor.shutdownNow();

        // Dropped so the static list doesn't keep old report data alive after the screen closes; a
        // screen the system recreates keeps it for its new instance.
        if (isFinishing()) reports = null;
        super.onDestroy();
    }

}
