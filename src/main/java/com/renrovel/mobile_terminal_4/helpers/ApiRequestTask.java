/*
 * A Callable that makes one of two authenticated HTTP calls, chosen by the constructor used: a
 * multipart upload of an attachment, or a GET of region data that is written to a file. The
 * constructor records the kind in state and keeps the argument as an untyped input, which call()
 * dispatches on and casts back. Both paths use ServerApi for building requests, checking the
 * network and marking the token as expired, and both run the request on the shared static OkHttp
 * client with Call.execute(), so call() blocks until the response arrives. The outcome goes back
 * in an ApiResult: the HTTP status on a reply, or a negative code for a local failure, with a
 * localized errorMessage.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.helpers.ServerApi.ApiResult;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper.FileListItem;

import app.ui.AccountSettings;
import app.ui.Logger2;
import app.ui.ResourceProvider;
import app.ui.Session;
import app.ui.UriRequestBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pl.renrovel.seris_smart_gps.R;

public final class ApiRequestTask implements Callable<ApiResult> {

    /**
     * Upload form: sets state 0, so call() runs call0 with this attachment as input.
     */
    public ApiRequestTask(ServerApi service, Context context, AccountSettings session, FileListItem attachment) {
        this.state = 0;
        this.api = service;
        this.context = context;
        this.session = session;
        this.input = attachment;
    }

    /**
     * Region form: sets state 1; regionName is later used as the name of the file the downloaded
     * region data is saved under.
     */
    public ApiRequestTask(ServerApi service, Context context, AccountSettings session, String regionName) {
        this.state = 1;
        this.api = service;
        this.context = context;
        this.session = session;
        this.input = regionName;
    }

    /**
     * 0 selects the upload; call() sends any other value to the region download.
     */
    public final int state;

    public final ServerApi api;
    public final Context context;
    public final AccountSettings session;
    /**
     * Holds a FileListItem or a String, and the casts in call0 and call1 hold only because state
     * always matches the constructor that set this field.
     */
    public final Object input;

    @Override
    public ApiResult call() {
        return switch (state) {
            case 0 -> call0();
            default -> call1();
        };
    }

    // Uploads the attachment as a multipart "file" part to the upload endpoint.
    private ApiResult call0() {
        FileListItem attachment = (FileListItem) input;
        ApiResult ret = new ApiResult();
        String loginUrl = null;

        // A missing attachment fails at once with code -100, before any token or network check.
        if (attachment == null) {

            loginUrl = context.getString(R.string.connectionError_colon) + "(attachment == null)";
            ret.code = -100;
            ret.errorMessage = loginUrl;
            Logger2.error("(" + "uploadFileByAPI_POST" + ") " + loginUrl, null);
            return ret;
        }

        // With no token, no request is sent: markAccessTokenExpired fills ret and it is returned.
        if (session.accessToken.isEmpty()) {
            api.markAccessTokenExpired(ret);
            return ret;
        }

        // When the network check reports false, ret is returned with whatever the check put in it.
        if (!api.networkUtils.updateNetworkState(context, ret)) {
            return ret;
        }

        ResourceProvider resourceProvider = new ResourceProvider(context);
        // A null or non-positive size rejects the upload with -5, so an empty file of 0 bytes is
        // never sent.
        Long size = resourceProvider.getFileSize(attachment);
        if (size == null || size <= 0) {
            Logger2.error("(uploadFileByAPI_POST:file.canRead() = false", null);
            ret.body = null;
            loginUrl = context.getString(R.string.connectionError_colon);
            ret.errorMessage = loginUrl;
            ret.code = -5;
            return ret;
        }

        // build request
        Request.Builder builder = api.buildRequest(
                session,
                "/api/upload",
                session.accessToken,
                "text/plain",
                null,
                null,
                null);

        // Seconds since the epoch, e.g. 1700000000123 ms gives 1700000000; both time headers carry
        // the same value.
        long currentTimestamp = System.currentTimeMillis() / 1000;

        builder.header("Renrovel-time", String.valueOf(currentTimestamp));
        builder.header("Renrovel-currentTime", String.valueOf(currentTimestamp));
        builder.header("Renrovel-transfer", attachment.transferName);
        try {
            // URLEncoder turns spaces into '+', e.g. "my file.jpg" becomes "my+file.jpg". UTF-8 is
            // a standard Java charset, so the fallback below should not be reached in practice.
            builder.header("Renrovel-filename", URLEncoder.encode(attachment.name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // fall back to the unencoded file name
            builder.header("Renrovel-filename", attachment.name);
        }
        builder.header("Renrovel-recipient", attachment.senderId);

        // Guessed from the file name's extension only; a name it cannot match gets "file/bin".
        String mediaType = URLConnection.guessContentTypeFromName(attachment.name);
        if (mediaType == null)
            mediaType = "file/bin";

        // Only the path-based branch below uses this type; the content-URI branch takes its MIME
        // type from the ContentResolver.
        MediaType fileTypeMediaType = MediaType.parse(mediaType);

        // Build the request body
        RequestBody requestBody = null;
        // On API 28 and later, a content URI is streamed through UriRequestBody; otherwise the
        // body is read from the file at fileNameWithPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && attachment.contentUri != null) {
            try {

                ResourceProvider rp = new ResourceProvider(context);
                ContentResolver cr = this.context.getContentResolver();
                String mime = cr.getType(attachment.contentUri);

                long fileSize;
                // The descriptor is opened only to read the declared length and is closed by the
                // try block; getDeclaredLength may be UNKNOWN_LENGTH (-1) when the provider does
                // not know the size.
                try (AssetFileDescriptor fd = cr.openAssetFileDescriptor(attachment.contentUri, "r")) {
                    fileSize = fd.getDeclaredLength();
                }
                // Create request body from uri.
                requestBody = new UriRequestBody(rp, fileSize, mime, attachment.contentUri);

            } catch (IOException ex) {
                Logger2.error("(uploadFileByAPI_POST:requestBodyFromUri", ex);
                ret.body = null;
                loginUrl = context.getString(R.string.connectionError_colon);
                ret.errorMessage = loginUrl;
                ret.code = -5;
                return ret;
            }
        } else {
            // create a new file instance
            File file = new File(attachment.fileNameWithPath);
            requestBody = RequestBody.create(fileTypeMediaType, file);
        }

        // The server receives one form part named "file", carrying attachment.name as its
        // filename.
        MultipartBody requestBody2 = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        /*name*/ "file",
                        /*filename*/ attachment.name,
                        /*body*/ requestBody
                ).build();
        builder.method("POST", requestBody2);

        Request req = builder.build();

        Call call = ServerApi.clientConfig.newCall(req);
        try {
            Response response = call.execute();
            ret.code = response.code();
            // A 401 marks the token expired and leaves the response body unread, so ret.body stays
            // unset.
            if (ret.code == 401) {
                api.markAccessTokenExpired(ret);

            } else {
                ResponseBody body = response.body();
                // loginUrl is reused here to hold the whole response body as text, or "" when
                // there is none.
                if (body != null)
                    loginUrl = body.string();
                else
                    loginUrl = "";

                ret.body = loginUrl;
                // 413, 400 and 406 get their own log lines; 406 reuses the bad-request message, so
                // callers cannot tell it from 400 by errorMessage alone.
                if (ret.code == 413) {
                    Logger2.error("(" + "uploadFileByAPI_POST:resp" + " HTTP_REP__FILE_MULTIPART_SIZE_EXCEEDED) " + ret.code + loginUrl, null);
                    loginUrl = context.getString(R.string.http_fileSizeExceeded);
                    ret.errorMessage = loginUrl;

                }
                else if (ret.code == 400) {
                    Logger2.error("(" + "uploadFileByAPI_POST:resp" + " HTTP_REP__BAD_REQUEST) " + ret.code + loginUrl, null);
                    loginUrl = context.getString(R.string.http_badRequest);
                    ret.errorMessage = loginUrl;

                }
                else if (ret.code == 406) {
                    Logger2.error("(" + "uploadFileByAPI_POST:resp" + " HTTP_REP__ERROR_FROM_FRAMEWORK) " + ret.code + loginUrl, null);

                    loginUrl = context.getString(R.string.http_badRequest);
                    ret.errorMessage = loginUrl;

                }
                else if (ret.code != 200) {
                    // Any other non-200 status gets the connection-error prefix plus the code,
                    // e.g. a 500 gives the prefix followed by "500".
                    Logger2.error("(" + "uploadFileByAPI_POST:resp" + " != HTTP_REP__OK) " + ret.code + ": " + loginUrl, null);

                    loginUrl = context.getString(R.string.connectionError_colon) + ret.code;
                    ret.errorMessage = loginUrl;

                }
                else {
                    // On success the raw body goes into data under "RECEIVED_DATA" and
                    // errorMessage is cleared, which callers can use to recognize success.
                    HashMap<String, Object> data = new HashMap<>();
                    ret.data = data;
                    data.put("RECEIVED_DATA", loginUrl);
                    ret.code = 200;
                    ret.errorMessage = "";
                }
            }

        } catch (IOException error) {
            // An IOException from sending the request or from reading the body is reported as -5,
            // with the exception text appended to the message.
            Logger2.error("(" + "uploadFileByAPI_POST:response.body().string()" + ") ", error);
            ret.body = null;
            loginUrl = context.getString(R.string.connectionError_colon) + error.toString();
            ret.errorMessage = loginUrl;
            ret.code = -5;

            return ret;
        }

        return ret;
    }

    // Downloads the regions data and saves it to the given file.
    private ApiResult call1() {
        String regionsFileName = (String) input;
        ApiResult ret = new ApiResult();
        String loginUrl = null;

        // A null session, or a null or empty file name, fails with -100 before the token is
        // checked.
        if (session == null || regionsFileName == null || regionsFileName.isEmpty()) {
            ret.code = -100;
            loginUrl = context.getString(R.string.connectionError_colon) + "(recLP == null || regionsFileName == null || regionsFileName.isEmpty())";
            ret.errorMessage = loginUrl;
            Logger2.error("(" + "getRegions_GET" + ") " + loginUrl, null);
            return ret;
        }

        // Only a non-empty token sends a request; an empty one skips to the token-expired result
        // at the end.
        if(!session.accessToken.isEmpty()) {
            if (!api.networkUtils.updateNetworkState(context, ret)) return ret;

            // Uses the four-argument buildRequest, with no extra parameters, for a plain GET with
            // a JSON content type.
            Request.Builder request = api.buildRequest(
                    session, "/api/region",
                    session.accessToken, "application/json");

            Call call = ServerApi.clientConfig.newCall(request.build());
            Response response = null;
            try {
                response = call.execute();
                ret.code = response.code();
                // The body is read before the status is checked, so ret.body holds the server's
                // text for every status, 401 included.
                ResponseBody rb = response.body();
                if (rb != null)
                    loginUrl = rb.string();
                else
                    loginUrl = "";

                ret.body = loginUrl;
                // Only 401 and 200 return from inside the switch; every other status falls through
                // to the error handling below.
                switch (ret.code) {
                    case 401:
                        // nie autoryzowany - bład autoryzacji
                        api.markAccessTokenExpired(ret);
                        return ret;
                    case 200:
                        // A 200 with an empty body counts as a failure, code -7, and nothing is
                        // written to disk.
                        if (loginUrl == null || loginUrl.isEmpty()) {
                            ret.code = -7;
                            loginUrl = context.getString(R.string.connectionError_colon) + "(response == null)";
                            ret.errorMessage = loginUrl;

                            Logger2.error("(getRegions_GET:response.body().string() == null || isEmpty())", null);
                            return ret;
                        }

                        // The target directory is files dir plus separator plus the current login
                        // hash, taken from Session.accountSettings rather than the session passed in.
                        String fileNameSavePath = context.getFilesDir().toString().concat(MobileTerminalApp.fileSeparator).concat(Session.accountSettings.loginHash);
                        // Writes the body as the file regionsFileName in that directory; if the
                        // write fails the result becomes -100, although the server answered 200.
                        boolean fileStatus = api.networkUtils.saveTextToFile(fileNameSavePath, regionsFileName, loginUrl);
                        if (!fileStatus) {
                            Logger2.error("(getRegions_GET:region saveToFile error)", null);
                            loginUrl = context.getString(R.string.connectionError_colon);
                            ret.errorMessage = loginUrl;
                            ret.code = -100;
                            return ret;

                        }
                        ret.errorMessage = "";
                        ret.code = 200;
                        return ret;

                }

                // Reached only for statuses other than 200 and 401, e.g. 404 yields the
                // connection-error prefix followed by "404".
                if (ret.code != 200) {
                    Logger2.error("(" + "getRegions_GET:resp" + ") " + ret.code + loginUrl, null);
                    loginUrl = context.getString(R.string.connectionError_colon) + ret.code;
                    ret.errorMessage = loginUrl;
                }

            } catch (IOException error) {
                // A failed request or body read gives -5 and clears body; the method then returns
                // ret below.
                Logger2.error("(" + "getRegions_GET:response.body().string()" + ") ", error);
                ret.body = null;
                loginUrl = context.getString(R.string.connectionError_colon) + error.toString();
                ret.errorMessage = loginUrl;
                ret.code = -5;
            }

            return ret;
        }

        // Reached only when the token is empty; the result is marked as token-expired without any
        // network access.
        api.markAccessTokenExpired(ret);
        return ret;
    }
}
