/*
 * Looks up localized report titles once from a Context when the object is built, then picks one of
 * two labels for each report type. The boolean passed to getTitle decides which label is used. A
 * static helper formats timestamps as dash-separated dates with two-digit day and month and a
 * four-digit year.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.ReportType;

import pl.renrovel.seris_smart_gps.R;

public class ReportFormatter {
    public String exploitationLabel;
    public String exploitationSummaryLabel;
    public String ridesDetailsLabel;
    public String ridesLabel;
    public String statsIndexLabel;
    public String statsLabel;
    public String visitsReportAltLabel;
    public String visitsReportLabel;

    public ReportFormatter(Context context) {
        this.exploitationSummaryLabel = context.getString(R.string.exploitationSummary);
        this.ridesDetailsLabel = context.getString(R.string.ridesDetails);
        this.statsIndexLabel = context.getString(R.string.statsIndex);
        this.visitsReportLabel = context.getString(R.string.visitsReport);
        this.exploitationLabel = context.getString(R.string.exploitation);
        this.ridesLabel = context.getString(R.string.rides);
        this.statsLabel = context.getString(R.string.stats);
        this.visitsReportAltLabel = context.getString(R.string.visitsReport);
    }

    /**
     * The time is read as epoch milliseconds and shown in the device's local time zone.
     */
    public static String formatDate(long time) {
        return DateFormat.format("dd-MM-yyyy", time).toString();
    }

    /**
     * When isRTL is true, the short label is returned, for example "stats" for STATS_INDEX; when
     * false, the longer index, summary or details label is returned. A null type or any type not
     * listed here yields an empty string.
     */
    public String getTitle(boolean isRTL, ReportType.ReportTypeEnum type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case EXPLOITATION_INDEX: {
                return isRTL ? this.exploitationLabel : this.exploitationSummaryLabel;
            }
            case STATS_INDEX: {
                return isRTL ? this.statsLabel : this.statsIndexLabel;
            }
            case RIDES_DETAILS: {
                return isRTL ? this.ridesLabel : this.ridesDetailsLabel;
            }
            // Both visit fields are loaded from the same resource, so this case returns the same
            // text whatever the flag is.
            case VISIT_REPORT: {
                return isRTL ? this.visitsReportAltLabel : this.visitsReportLabel;
            }
            default: {
                return "";
            }
        }
    }
}
