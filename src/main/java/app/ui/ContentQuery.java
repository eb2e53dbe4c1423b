/*
 * A single method that returns a Cursor for a given Uri.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;

public interface ContentQuery {
    Cursor query(Uri uri);
}
