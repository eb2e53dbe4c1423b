/*
 * Holds per-thread buffer recycling state and a tracking switch that is read once from a system
 * property when the class loads.
 */
package app.ui;

import java.lang.ref.SoftReference;

public class BufferRecyclers
{
    public final static BufferTracking trackReusableBuffers;
    static {
        // Set to ENABLED only when the property is exactly "true"; otherwise it stays null.
        trackReusableBuffers = "true".equals(System.getProperty("com.fasterxml.jackson.core.util.BufferRecyclers.trackReusableBuffers")) ? BufferTracking.Mode.ENABLED : null;
    }

    public final static ThreadLocal<SoftReference<BufferPool>> recycledBuffers =
            new ThreadLocal<>();

    static {
        new ThreadLocal<>();
    }

}
