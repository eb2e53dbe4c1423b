/*
 * Shared no-op handle whose dispose does nothing and whose handleError always returns false,
 * declining every error; one instance is kept in INSTANCE.
 */
package app.ui;

import kotlinx.coroutines.DisposableHandle;

public final class NonDisposableHandle implements DisposableHandle, ErrorHandler {
    public static final NonDisposableHandle INSTANCE;

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }

    static {
        INSTANCE = new NonDisposableHandle();
    }

    @Override
    public boolean handleError(Throwable throwable) {
        return false;
    }

    @Override
    public void dispose() {
    }
}
