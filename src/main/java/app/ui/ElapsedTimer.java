package app.ui;

import android.os.SystemClock;

public final class ElapsedTimer {

    public static final int INITIAL_VALUE = 0;

    /**
     * This is 1e-6, so 2,500,000 ns becomes 2.5 ms.
     */
    public static final double NANOS_TO_MILLIS = 1D / Math.pow(10, 6);

    /**
     * Calculate how many milliseconds have passed since the given Nano value relative to now
     *
     * @param timeNano {@link SystemClock#elapsedRealtimeNanos()}
     * @return the difference in milliseconds
     */
    public static double elapsedMillis(long timeNano) {
        // timeNano must come from the same clock, which keeps counting during deep sleep.
        return (SystemClock.elapsedRealtimeNanos() - timeNano) * NANOS_TO_MILLIS;
    }
}
