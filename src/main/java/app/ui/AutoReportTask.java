/*
 * Runs off the main thread to load auto-report definitions and a vehicle order, combine them into
 * a vehicle list, and hand that list to the host on the main looper. host.busy stays true for the
 * whole run. Unless silent, it posts progress-dialog state changes and shows a no-data dialog when
 * nothing is produced. A result needs a non-empty definition map, a non-empty parsed order and a
 * non-null list from applyOrder.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class AutoReportTask implements Runnable {
    /**
     * Not assigned in this class; whether it is null decides the flag passed to
     * onProgressDialogStateChanged.
     */
    public Dialog progressDialog;
    public final AutoReportGenerator host;
    public final boolean silent;
    public final Runnable onFinished;

    public AutoReportTask(AutoReportGenerator host, boolean silent, Runnable onFinished) {
        this.host = host;
        this.silent = silent;
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        // Set before any fetch; both the normal end and the exception path reset it to false.
        host.busy = true;
        if (!silent) {
            new Handler(Looper.getMainLooper()).post(() ->
                    host.onProgressDialogStateChanged(progressDialog != null));
        }

        boolean success = false;
        List vehicleList = null;

        try {
            String defJson = AutoReportGenerator.fetchReceivedData(host, silent, "autoreportdefinition");
            Map defMap = AutoReportGenerator.parseDefinitions(host, defJson);

            // With no definitions the order is never fetched, and success stays false.
            if (defMap != null && !defMap.isEmpty()) {
                String orderJson = AutoReportGenerator.fetchReceivedData(host, silent, "autoreportorder");
                List ids = null;
                // A malformed order is logged and treated as missing
                if (orderJson != null && !orderJson.isEmpty()) {
                    try {
                        ids = (List) new Gson().fromJson(orderJson,
                                new ArrayListTypeToken(host).getType());
                    } catch (JsonParseException e) {
                        Logger2.error("(parseAutoreportReport:Gson parse) ", e);
                        ids = null;
                    }
                }

                if (ids != null && !ids.isEmpty()) {
                    // The fetched ids are sorted in place with CarComparator, so applyOrder sees
                    // the comparator's order rather than the fetched sequence.
                    Collections.sort(ids, CarComparator.COMPARATOR);
                    vehicleList = AutoReportGenerator.applyOrder(host, defMap, ids);
                    success = vehicleList != null;
                }
            }

        } catch (Throwable e) {
            // Any Throwable is caught only to inform the user and clear busy; it is then rethrown,
            // so no result is posted.
            if (!silent) {
                new Handler(Looper.getMainLooper()).post(() ->
                        host.onProgressDialogStateChanged(progressDialog == null));
                new MessageDialog().showSimpleDialog(
                        host.context,
                        host.context.getString(R.string.autoReports),
                        host.context.getString(R.string.noDataToGenerateReport),
                        host.context.getString(R.string.close));
            }
            host.busy = false;
            throw e;
        }

        if (success) {
            // Copied into final locals because the lambda cannot capture vehicleList, which is
            // reassigned.
            final List result = vehicleList;
            final Runnable callback = onFinished;
            new Handler(Looper.getMainLooper()).post(() ->
                    host.onAutoReportsLoaded(result, callback));
        }
        if (!silent) {
            new Handler(Looper.getMainLooper()).post(() ->
                    host.onProgressDialogStateChanged(progressDialog == null));
            // In silent mode a failed load shows nothing to the user.
            if (!success) {
                MessageDialog dialogHelper = new MessageDialog();
                dialogHelper.showSimpleDialog(
                        host.context,
                        host.context.getString(R.string.autoReports),
                        host.context.getString(R.string.noDataToGenerateReport),
                        host.context.getString(R.string.close));
            }
        }
        host.busy = false;
    }
}
