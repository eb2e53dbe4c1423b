/*
 * Thread factory that gives every thread it creates the same fixed name and the daemon flag chosen
 * at construction.
 */
package app.ui;

import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory  {

    public final String threadName;
    public final boolean daemon;

    public DaemonThreadFactory(String threadName, boolean daemon) {
        this.threadName = threadName;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {

        Thread d = new Thread(r, threadName);
        // The flag is set here because a thread's daemon status cannot change once it is started.
        d.setDaemon(daemon);

        return d;
    }
}
