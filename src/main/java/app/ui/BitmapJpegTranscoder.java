package app.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a Bitmap as JPEG at quality 100 and returns the bytes.
 */
public class BitmapJpegTranscoder implements Transcoder2<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public c00<byte[]> transcode(c00<Bitmap> toTranscode, nt options) {
        final Bitmap bitmap = toTranscode.get();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        // The source resource is released only after compress has copied the pixels into the
        // stream, since the bitmap is not used again.
        toTranscode.bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl();
        return new ByteArrayResource(baos.toByteArray());
    }
}
