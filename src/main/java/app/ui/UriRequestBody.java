/*
 * OkHttp RequestBody that opens the Uri through the provider's ContentResolver each time writeTo
 * runs and copies the whole stream into the sink.
 */
package app.ui;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body streamed from a content Uri, for files that have no readable path. A length of -1
 * means unknown.
 */
public class UriRequestBody extends RequestBody {
    public final ResourceProvider resourceProvider;
    public final long length;
    public final String mimeType;
    public final Uri uri;

    public UriRequestBody(ResourceProvider resourceProvider, long length, String mimeType, Uri uri) {
        this.resourceProvider = resourceProvider;
        this.length = length;
        this.mimeType = mimeType;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        // A null mime type gives a body without a content type.
        return mimeType == null ? null : MediaType.parse(mimeType);
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh stream per call lets OkHttp write the body again, for example on a retry, and
        // try-with-resources closes it even when the copy fails.
        InputStream stream = resourceProvider.context.getContentResolver().openInputStream(uri);
        // openInputStream may return null, and this turns that case into an IOException, so the
        // request fails instead of sending an empty body.
        if (stream == null) throw new IOException("cannot open " + uri);
        try (Source source = Okio.source(stream)) {
            sink.writeAll(source);
        }
    }
}
