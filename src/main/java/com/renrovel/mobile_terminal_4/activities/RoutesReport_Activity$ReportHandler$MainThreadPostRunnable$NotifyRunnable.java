package com.renrovel.mobile_terminal_4.activities;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.RoutesReportAdapter;

public class RoutesReport_Activity$ReportHandler$MainThreadPostRunnable$NotifyRunnable implements Runnable{

    public final RoutesReport_Activity$ReportHandler$MainThreadPostRunnable outer;

    public RoutesReport_Activity$ReportHandler$MainThreadPostRunnable$NotifyRunnable(RoutesReport_Activity$ReportHandler$MainThreadPostRunnable outer) {
        this.outer = outer;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void run() {

        RecyclerView.Adapter adapter;
        // A non-null obj must be a RoutesReportAdapter.ItemTask, otherwise the cast throws. With
        // no obj, the activity's own adapter is refreshed, and nothing happens if it is not set
        // yet.
        if (outer.message.obj!=null){
            adapter = ((RoutesReportAdapter.ItemTask)outer.message.obj).adapter;
        }
        else {
            adapter = outer.activity.routesAdapter;
            if (adapter==null) return;
        }
        adapter.notifyDataSetChanged();
    }
}
