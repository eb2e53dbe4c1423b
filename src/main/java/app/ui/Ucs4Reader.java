/*
 * Claims the context's pooled byte buffer and fills it from an input stream on demand, tracking
 * how many bytes are buffered and the detected byte order.
 */
package app.ui;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class Ucs4Reader {
    public final byte[] buffer;
    public int bufferPos;
    public int charSize;
    public final ReaderContext context;
    public int count;
    public final InputStream input;
    public boolean littleEndian = true;

    public Ucs4Reader(ReaderContext readerContext, InputStream inputStream) {
        this.context = readerContext;
        this.input = inputStream;
        // A buffer already recorded in the context means it was claimed before, so a second reader
        // on one context is refused.
        if (readerContext.cachedBytes != null) {
            throw new IllegalStateException("Trying to call same allocXxx() method second time");
        }
        BufferPool bufferPool = readerContext.bufferPool;
        Objects.requireNonNull(bufferPool);
        int size = BufferPool.byteSizes[0];
        if (size <= 0) {
            size = 0;
        }
        byte[] bytes = bufferPool.byteBuffers[0];
        if (bytes == null || bytes.length < size) {
            bytes = new byte[size];
        } else {
            // Taking the pooled array clears its slot so it is not handed out twice; otherwise a
            // new array of the pool's size, floored at zero, is used.
            bufferPool.byteBuffers[0] = null;
        }
        readerContext.cachedBytes = bytes;
        this.buffer = bytes;
        this.bufferPos = 0;
        this.count = 0;
        this.initialized = true;
    }

    public final boolean initialized;

    public final void throwInvalidEndianness(String str) throws CharConversionException {
        throw new CharConversionException(TextUtil.format("Unsupported UCS-4 endianness (", str, ") detected"));
    }

    // Reads from the stream until at least the given number of bytes is buffered.
    public boolean ensureLoaded(int needed) throws IOException {
        int available = this.count - this.bufferPos;
        while (available < needed) {
            int read;
            if (this.input == null) {
                read = -1;
            } else {
                byte[] buf = this.buffer;
                int end = this.count;
                read = this.input.read(buf, end, buf.length - end);
            }
            // End of stream, a null input, or a full buffer (read asked for zero bytes and got 0)
            // makes the method report false.
            if (read < 1) {
                return false;
            }
            this.count += read;
            available += read;
        }
        return true;
    }

    public final boolean checkEndianness(int i) {
        // 65280 is 0xFF00: a zero upper byte in the low 16 bits selects little-endian, else a zero
        // low byte selects big-endian, as with 0x3C00; if both bytes are set nothing changes and
        // false is returned.
        if ((65280 & i) == 0) {
            this.littleEndian = true;
        } else if ((i & 255) == 0) {
            this.littleEndian = false;
        } else {
            return false;
        }
        this.charSize = 2;
        return true;
    }
}
