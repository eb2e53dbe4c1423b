/*
 * Runs a login round trip and records the outcome in one shared Result that every call returns.
 * The flow goes from the network check, to a repeated server request built around this downloader,
 * to error dialogs, and then to the final login flag. Any early exit hands back the Result
 * unchanged.
 */
package app.ui;

import android.content.Context;

import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public class RouteDownloader {
    public final Context context;
    public final Vehicle callback;
    public final AccountSettings session;
    public final String endpoint;
    public final long timeout;
    public final long retryDelay;
    public Result result;
    public final boolean forceRelogin;
    public final ServerApi serverApi;

    public RouteDownloader(Context context, Vehicle callback, AccountSettings session, String endpoint, long timeout, long retryDelay, boolean forceRelogin) {
        okhttp3.OkHttpClient httpClient = ServerApi.httpClient.client;
        serverApi = ServerApi.ServerApiHolder.INSTANCE;
        // A single Result is created per downloader, so flags set by one login call stay visible
        // to later calls.
        this.result = new Result();
        this.context = context;
        this.callback = callback;
        this.session = session;
        this.endpoint = endpoint;
        this.timeout = timeout;
        this.retryDelay = retryDelay;
        this.forceRelogin = forceRelogin;
    }

    public static class Result {
        public boolean success;
        public boolean loginSucceeded;
        public RouteAnimationCache error = new RouteAnimationCache();
    }

    public Result login() {
        // With no context, neither the network check nor any dialog can run, so the Result is
        // returned as it stands.
        if (context == null)
            return result;

        //connection
        ServerApi.ApiResult ok = new ServerApi.ApiResult();
        if (!serverApi.networkUtils.updateNetworkState(context, ok))
            //error
            return result;

        //request
        ServerApi.ApiResult resp = serverApi.repeatRequest(context, session, new ExploitationTask(this));

        boolean errored = false;
        // A 400 whose message matches the relogin-required text skips error handling and goes on
        // to the login check.
        if (resp.code != 200 && !(resp.code == 400 && context.getString(R.string.reloginRequired).equals(resp.errorMessage))) {
            switch (resp.code) {
                // these codes are not reported to the user
                case -6:
                case -9:
                case -12:
                    break;
                default:
                {
                    //display error
                    if (resp.code > 200 || resp.code == 0) {
                        errored = true;
                        new MessageDialog().showSimpleDialog(context,
                                context.getString(R.string.connection_error_resp), resp.errorMessage,
                                context.getString(R.string.close));
                    } else if (resp.code < 0) {
                        errored = true;
                        String b = context.getString(R.string.internalError_colon) + resp.code;
                        new MessageDialog().showSimpleDialog(context,
                                context.getString(R.string.connection_error_resp), b,
                                context.getString(R.string.close));
                    }
                    break;
                }
            }
        }
        if (errored)
            return result;

        //relogin check
        result.loginSucceeded = !(serverApi.checkPermissions(context, resp) || resp.code != 200);
        return result;
    }
}
