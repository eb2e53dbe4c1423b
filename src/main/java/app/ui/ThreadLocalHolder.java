/*
 * Gives each thread its own kotlinx coroutines event loop, created lazily as a blocking loop bound
 * to that thread and cached in a thread-local.
 */
package app.ui;

import kotlinx.coroutines.BlockingEventLoop;
import kotlinx.coroutines.EventLoop;

public final class ThreadLocalHolder {
    public static final ThreadLocalHolder EMPTY = null;
    public static final ThreadLocal<EventLoop> threadLocal = new ThreadLocal<>();

    // Returns this thread's state, creating and storing it on first use.
    public static final EventLoop current() {
        EventLoop state = threadLocal.get();
        if (state == null) {
            state = new BlockingEventLoop(Thread.currentThread());
            threadLocal.set(state);
        }
        return state;
    }
}
