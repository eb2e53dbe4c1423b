/*
 * Wraps an already-decoded Bitmap as a Glide Resource as it is; width, height and options are
 * ignored and every source is reported as handled.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

public final class BitmapResourceDecoder implements SourceDecoder2 {

  @Override
  public Resource decode(Object data, final int width, final int height, Options options) {
    Bitmap bitmap = (Bitmap) data;
    return new BitmapResource(bitmap);
  }

  @Override
  public boolean handles(Object source, Options options) {
    // The cast throws ClassCastException for a non-Bitmap source, so only a Bitmap ever reaches
    // the true result.
    Bitmap it = (Bitmap) source;
    return true;
  }

  public static final class BitmapResource implements Resource {
    public final Bitmap bitmap;

    @Override
    public Object get() {
      return this.bitmap;
    }

    public BitmapResource(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override
    public Class<Bitmap> getResourceClass() {
      return Bitmap.class;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getSize() {
      // Size comes from Glide's byte-size calculation for the bitmap; recycle does nothing, so the
      // bitmap itself is never released here.
      return Util.getBitmapByteSize(this.bitmap);
    }
  }
}
