/*
 * Three static steps run in order: fetchReceivedData gets raw JSON, parseDefinitions indexes the
 * definitions by their details id, and applyOrder walks the reports and builds header and file
 * rows. The instance holds the context, a busy flag and the progress dialog shared by the show and
 * dismiss branches. onAutoReportsLoaded stores the finished list in a static field of
 * AutoReports_Activity before running the follow-up, so the screen finds the list when it opens or
 * refreshes.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.reports.autoreports.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

/**
 * Host of AutoReportTask: fetches the auto-report definitions and generated reports, turns the ready
 * ones into the list of the auto-reports screen (a date header, then that day's report files) and
 * hands it over before the screen is opened or refreshed.
 */
public class AutoReportGenerator {
    public final Context context;
    public boolean busy;
    public Dialog progressDialog;

    public AutoReportGenerator(Context context) {
        this.context = context;
    }

    // GET /api/<cmd>; the body, or null when the request failed.
    public static String fetchReceivedData(AutoReportGenerator host, boolean silent, String cmd) {
        // The last argument is cmd with _GET appended.
        ServerApi.ApiResult result = ServerApi.ServerApiHolder.INSTANCE.getDataForPath(host.context, Session.accountSettings, cmd, cmd + "_GET");
        // Any status other than 200, a missing data map or a missing RECEIVED_DATA entry gives
        // null.
        return result.code == 200 && result.data != null ? (String) result.data.get("RECEIVED_DATA") : null;
    }

    public static Map<String, ReportFilter.Definition> parseDefinitions(AutoReportGenerator host, String json) {
        // A null or empty body yields null rather than an empty map, so callers must check for
        // null.
        if (json == null || json.isEmpty()) return null;
        List<ReportFilter.Definition> list = new Gson().fromJson(json, new TypeToken<List<ReportFilter.Definition>>() {}.getType());
        Map<String, ReportFilter.Definition> map = new HashMap<>();
        for (ReportFilter.Definition d : list) {
            // Definitions without details or type are dropped, so applyOrder never meets a null
            // type. A later definition with the same id replaces an earlier one.
            if (d.getDetails() != null && d.getType() != null) map.put(d.getDetails().getId(), d);
        }
        return map;
    }

    // The reports come sorted newest first; a header opens each generating day.
    public static List<ReportQuery> applyOrder(AutoReportGenerator host, Map definitions, List reports) {
        ReportFormatter formatter = new ReportFormatter(host.context);
        List<ReportQuery> items = new ArrayList<>();
        String day = null;
        for (Object o : reports) {
            AutoReportInfo info = (AutoReportInfo) o;
            ReportFilter.Definition d = (ReportFilter.Definition) definitions.get(info.getDefinitionId());
            // Reports with no known definition, or not in the ready status, are skipped and add no
            // header.
            if (d == null || info.getStatus() != Status.StatusEnum.ready) continue;
            Calendar cal = Calendar.getInstance();
            // The generating date is in seconds; multiplying by 1000L turns it into long
            // milliseconds before the product can overflow an int.
            cal.setTimeInMillis(info.getMinGeneratingDate() * 1000L);
            // Truncating to local midnight gives one key per calendar day: 14:30 and 09:05 on the
            // same day both become that day's 00:00.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            String title = formatter.getTitle(false, d.getType().getReportType());
            // A header is added whenever the formatted day differs from the previous row's. A day
            // therefore gets a single header only when its reports sit next to each other, as they
            // do in newest-first order.
            if (!ReportFormatter.formatDate(cal.getTimeInMillis()).equals(day)) {
                day = ReportFormatter.formatDate(cal.getTimeInMillis());
                // The header takes the id and time of that day's first report, with the day text
                // passed both as text and as a label.
                ReportQuery header = new ReportQuery(info.getDefinitionId(), info.getMinGeneratingDate(), day, new LabelHolder(day));
                header.setReportType(d.getType().getReportType());
                header.setGeneratingDateNoTime(cal.getTimeInMillis());
                items.add(header);
            }
            FileItem item = new FileItem(info.getDefinitionId(), info.getMinGeneratingDate());
            item.setReportType(d.getType().getReportType());
            item.setGeneratingDateNoTime(cal.getTimeInMillis());
            item.setDocumentFormat(d.getType().getDocumentFormat());
            item.setRegistration(info.getSubjectName());
            item.setRaportName(title);
            // Both range ends are also in seconds; each is formatted on its own and the two are
            // joined by a dash.
            item.setDateRange(ReportFormatter.formatDate(info.getDateFrom() * 1000L) + " — " + ReportFormatter.formatDate(info.getDateTo() * 1000L));
            item.setResultPath(info.getResultPath());
            // The adapter's text search lowercases the query, so the searched text is lowercase too.
            item.setSearchString(new LabelHolder((info.getSubjectName() + " " + title).toLowerCase()));
            items.add(item);
        }
        return items;
    }

    // false while loading (a progress dialog), true once done.
    public void onProgressDialogStateChanged(boolean done) {
        AppUtils utils = AppUtils.InstanceHolder.instance;
        if (!done) {
            // The current dialog is passed in and replaced by the returned one, which the done
            // branch later dismisses.
            progressDialog = utils.showLoadingDialog(context, progressDialog, context.getString(R.string.downloadingData_dotDotDot));
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared, so a second done call does nothing.
            progressDialog = null;
        }
    }

    public void onAutoReportsLoaded(List items, Runnable onFinished) {
        // Stored before onFinished runs, so whatever the callback opens or refreshes can read the
        // list.
        AutoReports_Activity.pendingItems = items;
        if (onFinished != null) onFinished.run();
    }
}
