/*
 * Wraps a ByteBuffer image as an android ImageDecoder source and hands it to a SourceDecoder,
 * which does the actual decoding at the requested size.
 */
package app.ui;

import android.graphics.ImageDecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class ByteBufferDecoder implements SourceDecoder2 {
    public final SourceDecoder decoder;

    public ByteBufferDecoder() {
        decoder = new SourceDecoder();
    }

    @Override
    public boolean handles(Object source, Options options) {
        // The cast is the only check: a source that is not a ByteBuffer throws ClassCastException
        // here, and any ByteBuffer is accepted.
        final ByteBuffer image = (ByteBuffer) source;
        return true;
    }

    @Override
    public Resource decode(Object source, int width, int height,
                           Options options) throws IOException {
        ImageDecoder.Source imageDecoder = ImageDecoder.createSource((ByteBuffer) source);
        return decoder.decode(imageDecoder, width, height, options);
    }
}
