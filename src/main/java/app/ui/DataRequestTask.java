/*
 * Runs one authenticated API call as a Callable and folds every outcome into a ServerApi.ApiResult
 * instead of throwing. The constructor only stores its inputs, and call() reads them back. In
 * call(), a valid command and token plus a passing network check lead to a synchronous request on
 * the shared ServerApi.clientConfig. The HTTP status is then mapped to a result code: 401 marks
 * the token expired, other non-200 codes carry an error message, and 200 stores the body. Local
 * failures use negative codes: -100 for bad arguments, -5 for I/O errors and -7 for an empty body.
 */
package app.ui;

import android.content.Context;

import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

import pl.renrovel.seris_smart_gps.R;

public final class DataRequestTask implements Callable {
    public final String command;
    public final String methodName;
    public final ServerApi client;
    public final AccountSettings settings;
    public final Context context;
    /**
     * When true, a 200 response counts as success even without a parsed payload; the raw text is
     * still left in body.
     */
    public final boolean acceptEmpty;

    @Override
    public final Object call() {
        ServerApi api = this.client;
        Context ctx = this.context;
        AccountSettings conn = this.settings;
        String endpoint = this.command;
        String method = this.methodName;
        boolean allowEmptyBody = this.acceptEmpty;
        // Fails fast with NullPointerException before any result object is built.
        Objects.requireNonNull(api);
        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();
        if (endpoint != null && !endpoint.isEmpty() && method != null) {
            // An empty token is treated like a 401, so no request is sent.
            if (conn.accessToken.isEmpty()) {
                api.markAccessTokenExpired(apiResult);
                return apiResult;
            } else if (api.networkUtils.updateNetworkState(ctx, apiResult)) {
                // The command is appended to a fixed prefix, so "orders" becomes the path
                // "/api/orders".
                okhttp3.Request request = api.buildRequest(conn, "/api/" + endpoint, conn.accessToken, "application/json").build();
                try {
                    okhttp3.Response response = ((okhttp3.Call) ServerApi.clientConfig.newCall(request)).execute();
                    apiResult.code = response.code();
                    // Checked before reading the body, so a 401 result never has body set.
                    if (apiResult.code == 401) {
                        api.markAccessTokenExpired(apiResult);
                        return apiResult;
                    }
                    okhttp3.ResponseBody responseBody = response.body();
                    // A missing body becomes an empty string, which later falls into the -7 branch
                    // unless empty bodies are accepted.
                    String bodyText = responseBody != null ? responseBody.string() : "";
                    apiResult.body = bodyText;
                    if (apiResult.code != 200) {
                        Logger2.error("(" + method + ":resp) " + apiResult.code + bodyText, null);
                        apiResult.errorMessage = ctx.getString(R.string.connectionError_colon) + apiResult.code;
                    } else {
                        // Returns before the payload map is built, so data stays unset even when
                        // the body has text.
                        if (allowEmptyBody) {
                            apiResult.code = 200;
                            apiResult.errorMessage = "";
                            return apiResult;
                        }
                        // Callers read the text under the "RECEIVED_DATA" key of data.
                        if (bodyText != null && !bodyText.isEmpty()) {
                            HashMap<String, Object> successPayload = new HashMap<>();
                            apiResult.data = successPayload;
                            successPayload.put("RECEIVED_DATA", bodyText);
                            apiResult.code = 200;
                            apiResult.errorMessage = "";
                            return apiResult;
                        } else {
                            Logger2.error("(" + method + ":response.body().string() == null || isEmpty())", null);
                            apiResult.errorMessage = ctx.getString(R.string.connectionError_colon) + "(response == null)";
                            apiResult.code = -7;
                            return apiResult;
                        }
                    }
                } catch (IOException e) {
                    Logger2.error("(" + method + ":response.body().string()) ", e);
                    apiResult.body = null;
                    apiResult.errorMessage = ctx.getString(R.string.connectionError_colon) + e.toString();
                    // Covers failures from both execute() and reading the body; body is cleared so
                    // no partial text survives.
                    apiResult.code = -5;
                    return apiResult;
                }
            }
        } else {
            apiResult.errorMessage = ctx.getString(R.string.connectionError_colon) + "(cmd == null || cmd.isEmpty() || methodName == null)";
            // Also logged, unlike the network-check exit.
            apiResult.code = -100;
            String logMessage = "(getDataByApiCommand_GET) " + apiResult.errorMessage;
            Logger2.error(logMessage, null);
        }
        return apiResult;
    }

    public DataRequestTask(ServerApi serverApi, Context context, AccountSettings settings, String command, String methodName, boolean acceptEmpty) {
        this.client = serverApi;
        this.context = context;
        this.settings = settings;
        this.command = command;
        this.methodName = methodName;
        this.acceptEmpty = acceptEmpty;
    }
}
