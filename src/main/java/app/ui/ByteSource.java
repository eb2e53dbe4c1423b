/*
 * Reads bytes into an okio Buffer, with close and a Timeout.
 */
package app.ui;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface ByteSource extends Closeable {

    long read(Buffer sink, long byteCount);

    /**
     * Redeclared without a throws clause, so callers need not catch IOException.
     */
    @Override
    void close();

    Timeout timeout();
}
