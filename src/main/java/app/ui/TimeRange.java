/*
 * Holds a start and a stop integer with plain accessors; nothing requires start to be at most
 * stop.
 */
package app.ui;

public class TimeRange
{
    private int start;
    private int stop;
    
    public void setStart(final int start) {
        this.start = start;
    }
    
    public void setStop(final int stop) {
        this.stop = stop;
    }
    
    public int getStop() {
        return this.stop;
    }
    
    public int getStart() {
        return this.start;
    }
}
