/*
 * Mutable holder for an interval's begin and end, selection count, analysis flags and report
 * settings.
 */
package app.ui;

public class IntervalState {
  public long beginTime;
  public long endTime;
  public int timeRangesSelected;
  public boolean fullAnalyzeEnabled;
  public boolean fastRouteEnabled;
  public boolean GPSorCAN;
  public DailyReportSettings dailyReportSettings;
}
