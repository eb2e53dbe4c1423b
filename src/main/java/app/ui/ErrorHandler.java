/*
 * A disposable handle that can also be offered a Throwable.
 */
package app.ui;

import kotlinx.coroutines.DisposableHandle;

public interface ErrorHandler extends DisposableHandle {
    boolean handleError(Throwable th);
}
