/*
 * Downloads one message attachment from the server and saves it to the app's external cache
 * directory, returning the outcome as an ApiResult. call() first checks the inputs, the access
 * token and the network state, then runs a blocking OkHttp GET. Each failure path sets result.code
 * and errorMessage and returns early. The file name comes from the URL-decoded "renrovel-filename"
 * response header, or from the attachment's own name when that header is absent. On success, the
 * saved file's full path goes into result.data under "fileNameWithPath" with code 200.
 */
package app.ui;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.ServerApi.ApiResult;
import okhttp3.Request;
import okhttp3.Response;
import pl.renrovel.seris_smart_gps.R;

/**
 * Each instance holds the inputs for a single download, so it can be handed to an executor.
 * Because the Callable is raw, call() returns the ApiResult typed as Object.
 */
public final class AttachmentDownloader implements Callable {
    public final ServerApi helper;
    public final Context context;
    public final AccountSettings account;
    public final Attachment attachment;
    public final boolean overwrite;

    @Override
    public final Object call(){
        ServerApi helper = this.helper;
        Context context = this.context;
        AccountSettings account = this.account;
        Attachment attachment = this.attachment;
        boolean overwrite = this.overwrite;
        // Throws NullPointerException if no ServerApi was supplied, before any result is built.
        Objects.requireNonNull(helper);
        ApiResult result = new ApiResult();

        // A missing account or attachment yields code -100 and no network call is made.
        if (account == null
                || attachment == null) {
            result.code = -100;
            result.errorMessage = context.getString(R.string.connectionError_colon) + "(recLP == null || attachment == null)";
            Logger2.error("(downloadFileByAPI_GET) " + result.errorMessage, null );

        } else if (account.accessToken.isEmpty()) {
            // An empty token is handled like an expired one, so no request is ever sent without
            // credentials.
            helper.markAccessTokenExpired( result);
        } else if (helper.networkUtils.updateNetworkState(context, result)) {
            // The attachment's file id is appended to the download path, and buildRequest receives
            // the token and the JSON content type.
            Request requestJSON = helper.buildRequest( account, "/api/download/" + attachment.getFileId(),
                    account.accessToken, "application/json").build();
            try {
                // execute() blocks the calling thread. The try-with-resources block closes the
                // response on every return inside it.
                try (Response response = ServerApi.clientConfig.newCall(requestJSON).execute()) {
                    result.code = response.code();
                    // On a 401 the token is marked expired and result.code stays 401.
                    if(result.code == HttpURLConnection.HTTP_UNAUTHORIZED){
                        helper.markAccessTokenExpired( result);
                        return result;
                    }
                    // Any other non-200 status, such as 404, is returned with that number appended
                    // to the error text.
                    if(result.code != HttpURLConnection.HTTP_OK){
                        String msg= "(downloadFileByAPI_GET:resp) " + result.code;
                        Logger2.error(msg, null);
                        result.errorMessage = context.getString(R.string.connectionError_colon) + result.code;
                        return result;
                    }
                    if (response.body() == null) {
                        result.code = -5;
                        result.errorMessage = context.getString(R.string.connectionError_colon) + "(response.body() == null)";
                        Logger2.error("(downloadFileByAPI_GET) " + result.errorMessage, null);
                        return result;
                    }
                    // The header value is URL-decoded as UTF-8, so "a%20b.pdf" becomes "a b.pdf".
                    String headerFileName = response.header("renrovel-filename");
                    String fileName = headerFileName == null ? null
                            : URLDecoder.decode(headerFileName, StandardCharsets.UTF_8.name());
                    if(fileName == null){
                        fileName = attachment.getFileName();
                    }
                    // Sanitizing can leave nothing; an empty name skips saving and ends in the
                    // error return below.
                    fileName = helper.networkUtils.sanitizeFileName(fileName);
                    if(!fileName.isEmpty()) {
                        // The fixed prefix is added after sanitizing, so sanitizeFileName never
                        // alters it.
                        fileName = "acmeMessageAttachment" + fileName;
                        String filePath = context.getExternalCacheDir().toString();
                        // An empty returned path counts as a failed save.
                        String fileNameWithPath = helper.downloadFileAndSaveToDisk(result, filePath, fileName, response, overwrite);
                        if (!fileNameWithPath.isEmpty()) {
                            result.data = new HashMap<String, Object>();
                            result.data.put("fileNameWithPath", fileNameWithPath);
                            // Sets code 200 and clears errorMessage, overriding whatever
                            // downloadFileAndSaveToDisk wrote into result.
                            result.code = 200;
                            result.errorMessage = "";
                            return result;
                        }
                    }
                    // No usable file name or the file could not be saved
                    result.code = -5;
                    result.errorMessage = context.getString(R.string.connectionError_colon) + "(fileName.isEmpty() || fileNameWithPath.isEmpty())";
                    Logger2.error("(downloadFileByAPI_GET) " + result.errorMessage, null);
                    return result;
                }

            } catch (IOException e) {
                // A network or stream failure ends with code -5, a cleared body and the exception
                // text in the message.
                Logger2.error("(downloadFileByAPI_GET:okHttpClient.newCall(request).execute()) ", e);
                result.body = null;
                result.errorMessage = context.getString(R.string.connectionError_colon) + e;
                result.code = -5;
            }
        }
        return result;
    }

    /**
     * The arguments are stored unchecked, so a null argument only takes effect when call() runs.
     */
    public AttachmentDownloader(ServerApi serverApi, Context context, AccountSettings account,
                                Attachment attachment, boolean overwrite) {
        this.helper = serverApi;
        this.context = context;
        this.account = account;
        this.attachment = attachment;
        this.overwrite = overwrite;
    }
}
