/*
 * Task that tells the session's push observer that a pushed stream was reset with an error code.
 * It then drops that stream from the session's pending push requests.
 */
package app.ui;

import java.util.Objects;

import okhttp3.internal.http2.ErrorCode;

public class StreamResetError extends ThreadNamedTask {
    public final Http2Session connection;
    public final int streamId;
    private final ErrorCode errorCode;

    public StreamResetError(Http2Session connection, String format, Object[] args, int streamId,
                            ErrorCode errorCode) {
        super(format, args);
        this.connection = connection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public void execute() {
        Objects.requireNonNull(connection.pushObserver);
        connection.pushObserver.onReset(streamId, errorCode);
        // The removal holds the session's monitor, so it runs in turn with any other code that
        // synchronizes on the same session.
        synchronized (connection) {
            connection.pushRequests.remove(streamId);
        }
    }
}
