/*
 * Plain pair of int seconds with getters and setters, and nothing here checks that start is not
 * after end.
 */
package app.ui;

/**
 * Start and end (seconds) of the route of one routes report day, which may have begun on an
 * earlier day.
 */
public class RouteStartEndRange {
    private int start;
    private int end;

    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public int getEnd() { return end; }
    public void setEnd(int end) { this.end = end; }
}
