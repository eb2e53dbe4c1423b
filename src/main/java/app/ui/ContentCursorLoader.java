/*
 * Holds a content query's parameters and manages the cursors the loader delivers. After a reset,
 * each delivered cursor is closed at once. Otherwise the new cursor becomes the current one, and
 * while the loader is started it goes to the events registrar. A replaced cursor is then closed.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentCursorLoader extends AsyncLoader<Cursor>
{
    public Uri uri;
    public ContextHolder holder;

    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;

    public final Loader<Cursor>.LoaderObserver observer = new Loader.LoaderObserver();

    public Cursor cursor;

    public ContentCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        super(context);

        this.uri = uri;

        this.projection = projection;
        this.selection = selection;

        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;

    }

    @Override
    public void releaseResources(Cursor cursor)
    {
        // Close it when the loader was reset
        if (reset)
        {
            // After a reset no cursor is kept, and a null result has nothing to close.
            if (cursor == null)
            {
                return;
            }
            cursor.close();
            return;
        }

        // The field is swapped before the old cursor is closed, so it never refers to a cursor
        // closed here.
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        if (started && events != null)
        {
            ((LoaderHelper.Registrar) events).registerObserver(this, cursor);
        }

        // Closing is skipped when the same cursor arrives again or is already closed, because
        // closing the new one would break its consumers.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
        {
            oldCursor.close();
        }
    }


}
