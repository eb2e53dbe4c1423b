/*
 * Plain holder for account license limits, retention and a reminder.
 */
package app.ui;

public class AccountLicenseInfo {
    public Long validReportFrom;
    public Long validReportTo;
    public Integer historyDepth;
    public Long dataRetention;
    public Reminder reminder;
}
