package com.renrovel.mobile_terminal_4.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the background executor. It only hands the work over to the main thread, because
 * adapters must be notified there.
 */
public class RoutesReport_Activity$ReportHandler$MainThreadPostRunnable implements Runnable {

    public final Message message;
    public final RoutesReport_Activity activity;

    public RoutesReport_Activity$ReportHandler$MainThreadPostRunnable(RoutesReport_Activity.ReportHandler handler,
            Message message, RoutesReport_Activity activity) {
        this.message = message;
        this.activity = activity;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RoutesReport_Activity$ReportHandler$MainThreadPostRunnable$NotifyRunnable(this));
    }
}
