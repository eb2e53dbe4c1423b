/*
 * Holds a loader's lifecycle flags plus the cancel, reload and reset steps, which reach into
 * subclass state by casting this instance to AsyncLoader and CursorDataLoader, so they only work
 * on objects of those types. ChangeObserver forwards content changes to onContentChanged, which
 * either restarts loading at once or only records the change when not started. reset relies on
 * cancelLoad and then closes the cursor and restores every flag.
 */
package app.ui;

import androidx.core.util.DebugUtils;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.loader.content.ModernAsyncTask;

import java.util.Objects;

public class Loader<D> {

    public final class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // Handler() binds to the looper of the thread that builds the observer, so onChange
            // runs on that thread, and building it on a thread without a looper throws.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true lets changes notified through this same observer also trigger a
            // reload.
            return true;
        }

        @Override
        public void onChange(boolean z) {
            onContentChanged();
        }
    }

    public interface ResultListener<D> {
    }

    public boolean abandoned = false;
    public Context appContext;
    public boolean contentChanged = false;
    public boolean forceLoadPending = false;
    public int loaderId;
    public ResultListener<D> listener;
    public boolean reset = true;
    public boolean started = false;

    public void reset() {
        // Loaders of this kind are always cursor loaders.
        CursorDataLoader cursorLoader = (CursorDataLoader) this;
        cursorLoader.cancelLoad();
        Cursor cursor = cursorLoader.cursor;
        if (cursor != null && !cursor.isClosed()) {
            cursorLoader.cursor.close();
        }
        cursorLoader.cursor = null;
        // These values match the field initializers, so a reset loader is in the same state as a
        // freshly built one.
        this.reset = true;
        this.started = false;
        this.forceLoadPending = false;
        this.contentChanged = false;
        this.abandoned = false;
    }

    public void onContentChanged() {
        if (this.started) {
            // Restart loading with a fresh task.
            AsyncLoader asyncLoader = (AsyncLoader) this;
            asyncLoader.cancelLoad();
            asyncLoader.task = asyncLoader.new LoadingTask();
            asyncLoader.executePendingTask();
        } else {
            // Not started: nothing reloads now, and the flag only marks the data as stale.
            this.contentChanged = true;
        }
    }

    public boolean cancelLoad() {
        AsyncLoader asyncLoader = (AsyncLoader) this;
        AsyncLoader.LoadingTask currentTask = asyncLoader.task;
        boolean cancelled = false;
        if (currentTask != null) {
            if (!asyncLoader.started) {
                asyncLoader.contentChanged = true;
            }
            // While an earlier cancellation is still pending, the current task is simply dropped
            // without being cancelled, and false is returned.
            if (asyncLoader.cancellingTask != null) {
                Objects.requireNonNull(asyncLoader.task);
            } else {
                Objects.requireNonNull(asyncLoader.task);
                ModernAsyncTask runningTask = asyncLoader.task;
                runningTask.mCancelled.set(true);
                // cancel(false) does not interrupt a running thread, and it returns false if the
                // task already finished or was already cancelled, in which case the query token is
                // left alone.
                cancelled = runningTask.mFuture.cancel(false);
                if (cancelled) {
                    asyncLoader.cancellingTask = asyncLoader.task;
                    CursorDataLoader cursorLoader = (CursorDataLoader) asyncLoader;
                    // Also stop the query that may still be running.
                    synchronized (cursorLoader) {
                        CancelToken cancelToken = cursorLoader.cancelToken;
                        if (cancelToken != null) {
                            cancelToken.cancel();
                        }
                    }
                }
            }
            asyncLoader.task = null;
        }
        return cancelled;
    }

    public Loader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder(64);
        DebugUtils.buildShortClassTag(this, builder);
        builder.append(" id=");
        builder.append(this.loaderId);
        builder.append("}");
        return builder.toString();
    }
}
