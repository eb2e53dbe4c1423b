package app.ui;

import android.graphics.Bitmap;

/**
 * Default implementation of the {@link ResourceCallback}.
 *
 * This is the default non-reusing strategy which does nothing. Bitmaps are simply allocated when required, and then freed.
 */
public class DefaultBitmapPool implements ResourceCallback {
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * This behaves the same as get(): every call allocates a new bitmap and nothing is reused.
     */
    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * The bitmap is recycled, so callers must not use it after this call.
     */
    @Override
    public void putBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    /**
     * There is nothing to trim or clear, because the pool never holds bitmaps.
     */
    @Override
    public void trimToSize(int size) {
    }

    @Override
    public void clearMemory() {
    }
}
