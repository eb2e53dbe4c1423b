/*
 * Extends a report query with the details of a produced file: its document format, date range,
 * registration, report name and result path. Each field is set and read through plain accessors
 * with no checks, so any of them may be null until it is assigned.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.DocumentFormat;

public class FileItem extends ReportQuery{


    private DocumentFormat.DocumentFormatEnum documentFormat;
    private String dateRange;

    private String registration;


    private String raportName;

    private String resultPath;

    /**
     * Passes the type and position on to ReportQuery, with a fixed 0 as the third argument.
     */
    public FileItem(String type, int position ){
        super(type, position, 0);
    }

    public void setDocumentFormat(DocumentFormat.DocumentFormatEnum documentFormat) {
        this.documentFormat = documentFormat;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getRegistration() {
        return registration;
    }

    public String getRaportName() {
        return raportName;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }


    public void setRaportName(String raportName) {
        this.raportName = raportName;
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public DocumentFormat.DocumentFormatEnum getDocumentFormat() {
        return documentFormat;
    }

    public String getDateRange() {
        return dateRange;
    }
}
