/*
 * Holds the parameters of a report query: an id, a minimum generation date as an int and
 * optionally as text, and a view type. It also carries a search label, a report type and a
 * date-only timestamp, which can be changed after construction.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.ReportType;

public class ReportQuery {
    /**
     * Stays 0 until setGeneratingDateNoTime is called.
     */
    private long generatingDateNoTime;
    private final String id;
    private final int minGeneratingDate;
    private final String minGeneratingDateString;
    private ReportType.ReportTypeEnum reportType;
    private LabelHolder searchString;
    private final int viewType;

    /**
     * The caller chooses the view type, and the date string and search label start as null.
     */
    public ReportQuery(String id, int minGeneratingDate, int viewType) {
        this.minGeneratingDate = minGeneratingDate;
        this.viewType = viewType;
        this.minGeneratingDateString = null;
        this.id = id;
    }

    /**
     * Fixes the view type at 1. The report type stays null and generatingDateNoTime stays 0 until
     * their setters run.
     */
    public ReportQuery(String id, int minGeneratingDate, String minGeneratingDateString, LabelHolder searchString) {
        this.id = id;
        this.minGeneratingDate = minGeneratingDate;
        this.viewType = 1;
        this.minGeneratingDateString = minGeneratingDateString;
        this.searchString = searchString;
    }

    public ReportType.ReportTypeEnum getReportType() {
        return this.reportType;
    }

    public LabelHolder getSearchString() {
        return this.searchString;
    }

    public int getViewType() {
        return this.viewType;
    }

    public String getMinGeneratingDateString() {
        return this.minGeneratingDateString;
    }

    public void setSearchString(LabelHolder searchString) {
        this.searchString = searchString;
    }

    public long getGeneratingDateNoTime() {
        return this.generatingDateNoTime;
    }

    public void setGeneratingDateNoTime(long generatingDateNoTime) {
        this.generatingDateNoTime = generatingDateNoTime;
    }

    public void setReportType(ReportType.ReportTypeEnum reportType) {
        this.reportType = reportType;
    }
}
