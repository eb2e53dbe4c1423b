/*
 * Decides whether an OkHttp response to a given request may be stored in a cache, and separately
 * holds one request/response pair. isCacheable first filters by status code, then lets temporary
 * redirects through only when they carry explicit freshness or visibility, and finally rejects
 * anything either side marks no-store. The constructor stores both objects as given.
 */
package app.ui;

import java.net.HttpURLConnection;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;

public final class CacheEligibility {
    @Nullable public final Request request;
    @Nullable public final Response response;

    /**
     * Example: a 302 with only "Cache-Control: max-age=60" passes the redirect check because
     * maxAgeSeconds is 60 rather than -1, and is then judged by the no-store rule alone.
     */
    public static boolean isCacheable(Response response, Request request) {
        switch (response.code()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_GONE:
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
            case 308:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
                // These responses can be cached.
                break;
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case 307:
                // These responses can only be cached if they are explicitly public or private ...
                // ... or if there is a freshness lifetime explicitly specified.
                if (response.header("Expires") == null
                        && response.cacheControl().maxAgeSeconds() == -1
                        && !response.cacheControl().isPublic()
                        && !response.cacheControl().isPrivate()) {
                    return false;
                }
                break;
            default:
                // All other response codes cannot be cached.
                return false;
        }
        // The status switch is only a first gate: a no-store directive on either the response or
        // the request still rejects even a plain 200.
        return !response.cacheControl().noStore()
                && !request.cacheControl().noStore();
    }

    public CacheEligibility(Request request, Response response) {
        this.request = request;
        this.response = response;
    }
}
