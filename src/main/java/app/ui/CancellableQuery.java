/*
 * Runs a content-resolver query that can be aborted through a shared holder, which keeps one
 * lazily created cancellation signal and a canceled flag that may be set before the query starts.
 * A platform cancellation is rethrown as the androidx exception type.
 */
package app.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

public final class CancellableQuery {
    public static Cursor queryWithCancel(ContentResolver resolver, Uri uri,
                                         String[] projection, String selection, String[] selectionArgs,
                                         String sortOrder, ContextHolder signalHolder) {
        try {
            Object object = null;
            if (signalHolder != null) {
                // Locking the holder lets only one signal be created for it and keeps the flag
                // check tied to that creation.
                synchronized (signalHolder) {
                    if (signalHolder.signal == null) {
                        CancellationSignal cancellationSignal = new CancellationSignal();
                        signalHolder.signal = cancellationSignal;
                        // If cancellation was requested before any signal existed, the new signal
                        // is cancelled at once, so the query aborts immediately.
                        if (signalHolder.canceled) {
                            cancellationSignal.cancel();
                        }
                    }
                    object = signalHolder.signal;
                }
            }
            return resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder, (CancellationSignal)object);
        }
        catch (Exception exception) {
            if (exception instanceof OperationCanceledException) {
                throw new androidx.core.os.OperationCanceledException();
            }
            throw exception;
        }
    }
}
