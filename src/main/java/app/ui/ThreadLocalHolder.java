package app.ui;

public final class ThreadLocalHolder {
    public static final ThreadLocalHolder EMPTY = null;
    public static final ThreadLocal<ThreadState> threadLocal = new ThreadLocal<>();

    // Returns this thread's state, creating and storing it on first use.
    public static final ThreadState current() {
        ThreadState state = threadLocal.get();
        if (state == null) {
            state = new ThreadBoundState(Thread.currentThread());
            threadLocal.set(state);
        }
        return state;
    }
}
