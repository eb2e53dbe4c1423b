/*
 * Timed task that runs a wrapped Runnable, then resets its marker's name.
 */
package app.ui;

public final class ScheduledRunnable extends TimedTask {
    public final Runnable runnable;

    public ScheduledRunnable(Runnable runnable, long time, MarkerInfo markerInfo) {
        super(time, markerInfo);
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The finally block resets the marker name even if the runnable throws.
        try {
            runnable.run();
        } finally {
            markerInfo.resetName();
        }
    }

    @Override
    public String toString() {
        // Formats as Task[class@identity hex, time, markerInfo] using the ChartUtils helpers.
        return new StringBuilder("Task[")
                .append(ChartUtils.getClassName(runnable))
                .append('@')
                .append(ChartUtils.identityHex(runnable))
                .append(", ")
                .append(super.time)
                .append(", ")
                .append(markerInfo)
                .append(']')
                .toString();
    }
}
