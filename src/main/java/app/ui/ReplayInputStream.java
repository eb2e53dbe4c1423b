/*
 * Input stream that first replays bytes already held in a pooled buffer, from position up to
 * limit, and then reads from the wrapped source. When the buffer is drained, skipped past or
 * closed, it goes back to the Jackson IOContext, and from then on every call passes straight to
 * the source. Mark and reset take effect only after that switch.
 */
package app.ui;

import com.fasterxml.jackson.core.io.IOContext;

import java.io.IOException;
import java.io.InputStream;

public final class ReplayInputStream extends InputStream {
    public final IOContext pool;
    public final InputStream source;
    // bytes served before reading from source; handed back to the pool once drained
    public byte[] buffer;
    public int position;
    public final int limit;

    public ReplayInputStream(IOContext pool, InputStream inputStream, byte[] bArr, int i, int i2) {
        this.pool = pool;
        this.source = inputStream;
        this.buffer = bArr;
        this.position = i;
        this.limit = i2;
    }

    @Override
    public int available() throws IOException {
        if (this.buffer != null) {
            return this.limit - this.position;
        }
        return this.source.available();
    }

    /**
     * The field is nulled before the release, so a second call does nothing and the array is never
     * returned to the pool twice.
     */
    public final void releaseBuffer() {
        byte[] bArr = this.buffer;
        if (bArr != null) {
            this.buffer = null;
            IOContext pool = this.pool;
            if (pool != null) {
                pool.releaseReadIOBuffer(bArr);
            }
        }
    }

    @Override
    public void close() throws IOException {
        releaseBuffer();
        this.source.close();
    }

    @Override
    public void mark(int i) {
        if (this.buffer == null) {
            this.source.mark(i);
        }
    }

    @Override
    public boolean markSupported() {
        return this.buffer == null && this.source.markSupported();
    }

    @Override
    public int read() throws IOException {
        byte[] bArr = this.buffer;
        if (bArr != null) {
            int i = this.position;
            this.position = i + 1;
            // Masking with 0xff turns a signed byte such as -1 into 255. This keeps results in
            // 0..255, so a byte is never mistaken for end of stream.
            int i2 = bArr[i] & 0xff;
            if (this.position >= this.limit) {
                releaseBuffer();
            }
            return i2;
        }
        return this.source.read();
    }

    @Override
    public int read(byte[] bArr) throws IOException {
        return read(bArr, 0, bArr.length);
    }

    @Override
    public int read(byte[] bArr, int i, int i2) throws IOException {
        byte[] bArr2 = this.buffer;
        if (bArr2 != null) {
            // Returns at most the buffered remainder: a request for 10 bytes with 4 left returns
            // 4, and the next call reads from the source.
            int min = Math.min(i2, this.limit - this.position);
            System.arraycopy(bArr2, this.position, bArr, i, min);
            this.position += min;
            if (this.position >= this.limit) {
                releaseBuffer();
            }
            return min;
        }
        return this.source.read(bArr, i, i2);
    }

    @Override
    public void reset() throws IOException {
        if (this.buffer == null) {
            this.source.reset();
        }
    }

    @Override
    public long skip(long j) throws IOException {
        long j2;
        if (this.buffer != null) {
            // Example with 5 bytes buffered: skipping 3 only moves position. Skipping 8 drains the
            // 5, releases the buffer, asks the source to skip 3 and returns 5 plus whatever the
            // source skipped.
            long j3 = this.limit - this.position;
            if (j3 > j) {
                this.position += (int) j;
                return j;
            }
            releaseBuffer();
            j2 = 0 + j3;
            j -= j3;
        } else {
            j2 = 0;
        }
        return j > 0 ? j2 + this.source.skip(j) : j2;
    }
}
