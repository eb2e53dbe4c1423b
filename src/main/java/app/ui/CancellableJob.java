/*
 * Declares a coroutine job that can also report its cancellation exception.
 */
package app.ui;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends kotlinx.coroutines.Job
{
    CancellationException getCancellation();
}
