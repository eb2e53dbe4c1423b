/*
 * Holds one automatic report's record, with its definition, subject, date range, earliest
 * generation date, status and result file path, exposed through getters and no setters.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.Status;

public class AutoReportInfo {
    private String definitionId;
    private int minGeneratingDate;
    private String resultPath;
    private String subjectId;
    private int dateTo;
    private int dateFrom;
    /**
     * As a reference field it stays null until something assigns it, and getStatus then returns
     * null.
     */
    private Status.StatusEnum status;
    private String subjectName;

    public String getDefinitionId() {
        return definitionId;
    }

    public int getMinGeneratingDate() {
        return minGeneratingDate;
    }

    public String getResultPath() {
        return resultPath;
    }

    public int getDateTo() {
        return dateTo;
    }

    public int getDateFrom() {
        return dateFrom;
    }

    public Status.StatusEnum getStatus() {
        return status;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
