/*
 * Screen listing generated report files. onCreate builds the toolbar and date range controls,
 * shows whatever list is already loaded, then listens for local broadcasts. A matching broadcast
 * starts AutoReportTask on a new thread with showReports as its completion action. The lists and
 * the pushed report live in static fields, so they outlive any one activity.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.uxcam.UXCam;

import java.util.List;

import app.ui.AutoReportGenerator;
import app.ui.AutoReportTask;
import app.ui.AutoReportsAdapter;
import app.ui.ButtonClickListener;
import app.ui.ReportFilter;
import app.ui.ReportItemClickHandler;
import pl.renrovel.seris_smart_gps.R;

/**
 * The automatic reports: the generated report files, newest day first, filtered by a date range;
 * a tap opens the file. A push that a new report is ready reloads the list while it is shown.
 */
public class AutoReports_Activity extends BaseClass_Activity {
    /**
     * The list shown; pendingItems is what AutoReportTask loaded last (pendingState set with it),
     * reportFilter the report a push announced.
     */
    public static List reports;
    public static List pendingItems;
    public static boolean pendingState;
    public static ReportFilter reportFilter;

    public final AppUtils helper = AppUtils.InstanceHolder.instance;
    public AutoReportsAdapter reportsAdapter;
    public RecyclerView reportList;

    public final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the auto-report message triggers a reload, and other messages on the same
            // action are ignored. The load runs on a new thread, off the main thread.
            if ("BROADCAST_MSG_VALUE__SSE_AUTOREPORT".equals(intent.getStringExtra("MESSAGE"))) {
                new Thread(new AutoReportTask(new AutoReportGenerator(AutoReports_Activity.this), true,
                        () -> showReports())).start();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reports);
        helper.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The stock title is blanked because the custom title view shows the text.
        getSupportActionBar().setTitle("");
        ((AppCompatTextView) toolbar.findViewById(R.id.toolbar_customTitle)).setText(getString(R.string.autoReports));
        Button button = toolbar.findViewById(R.id.toolbar_button);
        button.setText(getString(R.string.back));
        // One listener class serves three controls, told apart by the number: 2 for back, 0 for
        // the date range text and 1 for clearing it.
        button.setOnClickListener(new ButtonClickListener(this, 2));
        findViewById(R.id.dateRange_line_text).setOnClickListener(new ButtonClickListener(this, 0));
        findViewById(R.id.dateRange_line_clear).setOnClickListener(new ButtonClickListener(this, 1));

        reportList = findViewById(R.id.autoReports_recycleView);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        showReports();
        // The receiver stays registered from onCreate until onDestroy, so a push also reloads the
        // list while another screen covers this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(reportReceiver, new IntentFilter("ACTION_AUTO_REPORTS_RECEIVER"));
    }

    // A new adapter over the last loaded list keeps the chosen date range.
    public final void showReports() {
        reports = pendingItems;
        ReportItemClickHandler clickHandler = new ReportItemClickHandler(this);
        AutoReportsAdapter adapter = new AutoReportsAdapter(reportList, reports, clickHandler);
        // The handler and the adapter refer to each other, so the adapter is given to the handler
        // after both exist.
        clickHandler.setAdapter(adapter);
        if (reportsAdapter != null) {
            // Copying the old adapter's duration bounds and re-running its query keeps the range
            // the user chose. On the first call there is no old adapter, so nothing is copied.
            adapter.minDuration = reportsAdapter.minDuration;
            adapter.maxDuration = reportsAdapter.maxDuration;
            adapter.filter.filter(reportsAdapter.query);
        }
        reportsAdapter = adapter;
        reportList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Both the enter and the exit animation use slide_out_right.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops later broadcasts from starting reloads for a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reportReceiver);
        super.onDestroy();
    }
}
