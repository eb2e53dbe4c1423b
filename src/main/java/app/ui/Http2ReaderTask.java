/*
 * Task that runs on a thread named from the given format and arguments. It passes one HTTP/2
 * stream to the owning connection's listener and closes that stream if the listener throws.
 */
package app.ui;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Stream;

public class Http2ReaderTask extends ThreadNamedTask {
    public final Http2Session.Reader connection;
    public final Http2Stream errorStream;

    // Hands the new stream to the listener; if the listener fails, the stream is reset.
    @Override
    public void execute() {
        try {
            connection.owner.listener.pinEventMarkers(errorStream);
        } catch (IOException e) {
            // The failure is logged with the connection's host name before the stream is closed.
            LogPlatform.instance.animationCache(4, "Http2Connection.Listener failure for " + connection.owner.hostname, e);
            try {
                // Closes the stream with PROTOCOL_ERROR and the original exception; any exception
                // from this close is swallowed.
                errorStream.close(ErrorCode.PROTOCOL_ERROR, e);
            } catch (IOException ignored) {
            }
        }
    }

    public Http2ReaderTask(Http2Session.Reader connection, String format, Object[] args, Http2Stream errorStream) {
        super(format, args);
        this.connection = connection;
        this.errorStream = errorStream;
    }
}
