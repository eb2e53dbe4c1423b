/*
 * Runs each write, flush and close of a delegate sink between enter and exit of one AsyncTimeout,
 * and turns a failure into a timeout exception when the deadline passed. Writes are cut into
 * chunks of about 64 KiB on segment boundaries, so each chunk gets its own timeout window. Checked
 * exceptions leave through sneakyThrow because no method declares them.
 */
package app.ui;

import java.io.IOException;

import okio.AsyncTimeout;
import okio.Buffer;
import okio.Segment;

/**
 * Sink that runs every operation of a delegate sink under an {@link AsyncTimeout}.
 */
public class TimeoutSink implements Sink {

    public final AsyncTimeout sink;
    public final Sink delegate;

    public TimeoutSink(AsyncTimeout sink, Sink delegate) {
        this.sink = sink;
        this.delegate = delegate;
    }

    @Override
    public void write(Buffer source, long byteCount) {
        try {
            // Checks byteCount against the buffer size with offset 0 before any byte is written.
            OffsetChecks.checkOffsetAndCount(source.size, 0L, byteCount);

            long remaining = byteCount;

            while (remaining > 0) {
                Segment head = source.head;
                long toWrite = 0;

                // Count how many bytes to write. This loop guarantees we split on a Segment boundary.
                while (toWrite < 65536) {
                    // Example: with 8192-byte segments and 100000 remaining, eight segments bring
                    // toWrite to 65536 and the loop stops there; with 10000 remaining, the second
                    // segment passes it and toWrite is clipped to 10000.
                    toWrite += head.limit - head.pos;
                    if (toWrite >= remaining) {
                        toWrite = remaining;
                        break;
                    }
                    head = head.next;
                }

                boolean throwOnTimeout = false;
                sink.enter();
                try {
                    // Lets the IOException handler compile when the delegate declares no checked exceptions.
                    if (false) {
                        throw (IOException) null;
                    }
                    delegate.write(source, toWrite);
                    // Set only after the delegate returns, so exit(true) in finally raises a
                    // timeout only for an operation that otherwise succeeded.
                    throwOnTimeout = true;
                }
                catch(IOException e) {
                    // If the deadline passed, the delegate's failure becomes a timeout exception
                    // built from it; otherwise it is rethrown unchanged.
                    throw sink.exit() ? sink.newTimeoutException(e) : e;
                }
                finally {
                    sink.exit(throwOnTimeout);

                }

                // The delegate took toWrite bytes from the front of source, so the next pass
                // starts at the new head segment.
                remaining -= toWrite;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void flush() {
        try {
            boolean throwOnTimeout = false;
            sink.enter();
            try {
                if (false) {
                    throw (IOException) null;
                }
                delegate.flush();
                throwOnTimeout = true;
            }
            catch(IOException e) {
                throw sink.exit() ? sink.newTimeoutException(e) : e;
            }
            finally {
                sink.exit(throwOnTimeout);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() {
        try {
            boolean throwOnTimeout = false;
            sink.enter();
            try {
                if (false) {
                    throw (IOException) null;
                }
                delegate.close();
                throwOnTimeout = true;
            }
            catch(IOException e) {
                throw sink.exit() ? sink.newTimeoutException(e) : e;
            }
            finally {
                sink.exit(throwOnTimeout);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Result getTimeout() {
        // Returns the AsyncTimeout itself, so callers change the same deadline that these
        // operations use.
        return sink;
    }

    @Override
    public String toString() {
        return StringBuilders.create("AsyncTimeout.sink(").append(delegate).append(")").toString();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable passes through unchanged
        // while the signature promises a RuntimeException.
        throw (T) thrown;
    }
}
