/*
 * Glide transformation that shrinks a bitmap to fit the requested size, never enlarging it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BitmapTransformation {
    /**
     * Bytes of this string, fed to the disk cache key to identify this transformation.
     */
    public static final byte[] ID = ("com.bumptech.glide.load.resource.bitmap.CenterInside"
            .getBytes(Key.CHARSET));

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Paint paint = new Paint(TransformationUtils.PAINT_FLAGS);
        // Scales only when a side exceeds the target: 800x600 into 400x400 shrinks, while 300x200
        // is returned unchanged.
        return (toTransform.getWidth() > outWidth || toTransform.getHeight() > outHeight)
                ? TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight)
                : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterInsideTransformation;
    }

    @Override
    public int hashCode() {
        // Same constant for every instance, consistent with equals treating all instances as
        // equal.
        return -670243078;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
