/*
 * Compresses a Glide bitmap resource into JPEG bytes at full quality (100), releases the source
 * resource, and hands back the encoded bytes wrapped as a new byte-array resource.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

public class BitmapJpegTranscoder implements Transcoder2<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        final Bitmap bitmap = toTranscode.get();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        // Recycling happens only after compress has finished reading the bitmap, so the pixels
        // stay valid while they are encoded.
        toTranscode.recycle();
        return new ByteArrayResource(baos.toByteArray());
    }
}
