/*
 * Contract for a bitmap pool: obtain bitmaps by size and config, return them for reuse, and shrink
 * or empty storage.
 */
package app.ui;

import android.graphics.Bitmap;

public interface ResourceCallback {
    public Bitmap get(int width, int height, Bitmap.Config config);

    public Bitmap getDirty(int width, int height, Bitmap.Config config);

    public void putBitmap(Bitmap bitmap);

    public void trimToSize(int size);

    public void clearMemory();
}
