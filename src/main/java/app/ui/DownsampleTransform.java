/*
 * Glide bitmap transformation that scales a bitmap uniformly until it covers the requested size,
 * centers it, and draws it into a pooled bitmap of exactly that size, cropping whatever overflows.
 * All instances compare equal, share one hash code and feed the same fixed id bytes into the
 * disk-cache key.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Canvas;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class DownsampleTransform extends BitmapTransformation {

   public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(Key.CHARSET);


   @Override
   public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      Paint paint = new Paint(TransformationUtils.PAINT_FLAGS);
      // A bitmap already at the target size is returned as is, without taking one from the pool.
      if(toTransform.getWidth() != outWidth || toTransform.getHeight() != outHeight) {
         Matrix matrix = new Matrix();
         int scaledWidth = toTransform.getWidth() * outHeight;
         int scaledHeight = toTransform.getHeight() * outWidth;
         float dx = 0.0F;
         float dy;
         float scale;
         // Cross-multiplying compares aspect ratios without dividing: for 200x100 into 100x100,
         // 20000 > 10000, so height decides, scale is 1 and dx is -50, which shifts the image left
         // and keeps its middle in view.
         if(scaledWidth > scaledHeight) {
            scale = (float)outHeight / (float)toTransform.getHeight();
            dx = ((float)outWidth - (float)toTransform.getWidth() * scale) * 0.5F;
            dy = 0.0F;
         } else {
            scale = (float)outWidth / (float)toTransform.getWidth();
            dy = ((float)outHeight - (float)toTransform.getHeight() * scale) * 0.5F;
         }

         matrix.setScale(scale, scale);
         matrix.postTranslate((float)((int)(dx + 0.5F)), (float)((int)(dy + 0.5F)));
         // A source with no config gets an ARGB_8888 target.
         Bitmap result = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
         result.setHasAlpha(toTransform.hasAlpha());
         new Canvas(result).drawBitmap(toTransform, matrix, paint);
         toTransform = result;
      }

      return toTransform;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof DownsampleTransform;
   }

   @Override
   public int hashCode() {
      return -599754482;
   }

   @Override
   public void updateDiskCacheKey(MessageDigest digest) {
      digest.update(ID_BYTES);
   }
}
