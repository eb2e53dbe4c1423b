/*
 * A single shared Dispatcher that forwards thread checks and posted runnables to a
 * HandlerDispatcher built in its constructor.
 */
package app.ui;

public class MainThreadExecutor extends Dispatcher {
    /**
     * Public and mutable, so replacing it redirects every later isMainThread and post call.
     */
    public Dispatcher delegate;

    public static volatile MainThreadExecutor instance;

    // Lazily created singleton, double-checked under the class lock.
    public static MainThreadExecutor getInstance() {
        // Reading the volatile field skips the lock once set; the second check under the lock
        // stops two threads each creating one.
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = new MainThreadExecutor();

            }
            return instance;
        }
    }

    public MainThreadExecutor() {
        super(0);
        delegate = new HandlerDispatcher();
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void post(Runnable runnable) {
        delegate.post(runnable);
    }
}
