/*
 * Sends the app's HTTP requests to a configured server and reports each outcome in an ApiResult
 * whose code is either the HTTP status or a negative code set locally. A single instance, created
 * lazily through ServerApiHolder, builds a general OkHttp client in clientConfig and a second
 * client with a ten-minute read timeout in httpClient. Request methods build the call with
 * buildRequest and run it synchronously. The retrying wrappers pass a Callable to repeatRequest,
 * which on a 401 renews tokens through refreshAccessTokenLocked and then asks checkPermissions
 * whether the user must log in again. Token state is shared through accessTokenValid, tokenLock,
 * reloginInProgress and Session.accountSettings.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;

import app.ui.Logger2;
import app.ui.TlsSocketFactory;
import valvirel.LicenseStore;
import app.ui.Installation;
import app.ui.MessageDialog;
import app.ui.Attachment;
import app.ui.ErrorFactory;
import app.ui.Session;
import app.ui.SettingsHolder;
import app.ui.AccountSettings;
import app.ui.ReloginDialogListener;
import app.ui.AttachmentDownloader;
import app.ui.DataRequestTask;
import app.ui.ClientHolder;
import app.ui.DialogClickHandler;
import app.ui.DialogContentSetter;
import com.renrovel.mobile_terminal_4.activities.BaseClass_Activity;
import valvirel.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Protocol;
import okhttp3.TlsVersion;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

/**
 * Every network method calls execute() on an OkHttp call, so it blocks the calling thread until
 * the response or an I/O error arrives. Only one instance is ever built, through ServerApiHolder,
 * because the constructor is private.
 */
public class ServerApi {

    /**
     * Static holder for the long-read-timeout client built in the constructor; every request this
     * class makes itself goes through clientConfig instead, so this client is only reached through
     * the holder.
     */
    public static ClientHolder httpClient;
    /**
     * Static monitor around the refresh-token exchange in refreshAccessTokenLocked, so concurrent
     * 401 handlers run the exchange one at a time rather than in parallel.
     */
    public static final Object tokenLock = new Object();

    /**
     * Monitor held while the refreshed settings are cloned into Session.accountSettings and the
     * account list is updated and saved, so two successful logins cannot interleave their writes.
     */
    public final Object saveLock = new Object();

    /**
     * Shared helper used here for the network-state check, quiet sleeps between retries, JSON
     * field reads, file extensions and file deletion.
     */
    public final AppUtils networkUtils = AppUtils.InstanceHolder.instance;
    /**
     * Set to true by checkPermissions once a relogin or close dialog is due; while it is true
     * checkPermissions returns false at once, so only the first failing request raises a dialog.
     * Nothing in this class sets it back to false.
     */
    public volatile boolean reloginInProgress;

    /**
     * General client used by every request in this class: 30 s connect, 60 s read, 30 s write, and
     * on older API levels a TLS 1.2 socket factory.
     */
    public static OkHttpClient clientConfig;
    /**
     * Set to true after a successful refresh-token exchange and to false by markAccessTokenExpired
     * or when checkPermissions decides the user must log in again.
     */
    public final AtomicBoolean accessTokenValid = new AtomicBoolean();

    /**
     * Holder-class idiom: INSTANCE is created when ServerApiHolder is first touched, and JVM class
     * initialisation guarantees that happens exactly once even under concurrent access.
     */
    public static class ServerApiHolder {

        public static final ServerApi INSTANCE = new ServerApi();
    }

    /**
     * Result carrier for every request. code holds the HTTP status or a local negative code (-100
     * bad arguments, -2 request could not be built, -3 empty token response, -4 bad JSON, -5 I/O
     * failure or missing body, -6 no refresh token, -7 empty 200 body, -9 missing login or
     * password, -12 no login data). data holds "RECEIVED_DATA" or "fileNameWithPath"; previousCode
     * is filled only by getDataWithRetry.
     */
    public static class ApiResult {
        public int code;
        public String body;
        public String errorMessage = "";
        public boolean expired;
        public Map<String, Object> data;
        public int previousCode;
        public boolean success;
    }

    /**
     * Builds both clients once. The second client is derived from the first, so any TLS setup
     * applied below is inherited by it.
     */
    private ServerApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);

        builder.readTimeout(60000, TimeUnit.MILLISECONDS);

        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);

        // Devices below API level 22 get a socket factory wrapped in TlsSocketFactory on a TLS 1.2
        // context. Any exception during this setup is swallowed, and the builder then keeps
        // OkHttp's default TLS handling.
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // flag is true unless the platform returns exactly one X509TrustManager. In that
                // case the overload without an explicit trust manager is used, leaving OkHttp to
                // find one on its own.
                boolean flag = !(trustManagers.length == 1 &&
                        trustManagers[0] instanceof X509TrustManager);
                if(!flag) {
                    X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                    TlsSocketFactory sslFactory = new TlsSocketFactory(sslContext.getSocketFactory());
                    Objects.requireNonNull(trustManager, "trustManager == null");
                    builder.sslSocketFactory(sslFactory, trustManager);
                } else {
                   TlsSocketFactory sslFactory = new TlsSocketFactory(sslContext.getSocketFactory());
                   builder.sslSocketFactory(sslFactory);
                }
                // This is where you build the client connection spec
                ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Order matters: OkHttp tries the TLS 1.2-only spec first and falls back to
                // COMPATIBLE_TLS. CLEARTEXT is included so plain http server addresses still work
                // after connectionSpecs replaces the default list.
                List<ConnectionSpec> connectionSpecs = new ArrayList<>();
                connectionSpecs.add(connectionSpec);
                connectionSpecs.add(ConnectionSpec.CLEARTEXT);
                connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
                builder.connectionSpecs(connectionSpecs);

            } catch (Exception ignored) {
            }
          }

        // Built only after the optional TLS setup, so clientConfig carries whatever socket factory
        // and connection specs were applied above.
        clientConfig = builder.build();

        // newBuilder copies clientConfig's settings and shares its connection pool and dispatcher,
        // so the second client adds no separate pool.
        OkHttpClient.Builder file = clientConfig.newBuilder();

        file.connectTimeout(30000, TimeUnit.MILLISECONDS);

        // 600000 ms is a ten-minute read timeout against the general client's one minute, which
        // suits long-running transfers on this client.
        file.readTimeout(600000, TimeUnit.MILLISECONDS);

        file.writeTimeout(30000, TimeUnit.MILLISECONDS);

        // The protocol list is fixed to HTTP/1.1 alone, so none of the checks below can throw:
        // HTTP_1_1 is present, H2_PRIOR_KNOWLEDGE, HTTP_1_0 and null are absent, and removing
        // SPDY_3 changes nothing.
        List<Protocol> objects = Collections.singletonList(Protocol.HTTP_1_1);

        ArrayList<Protocol> protocols = new ArrayList<Protocol>(objects);

        boolean flag = protocols.contains(Protocol.H2_PRIOR_KNOWLEDGE);
        boolean flag2 = protocols.contains(Protocol.HTTP_1_1);
        flag2 = flag || flag2;

        if (!flag2) throw new IllegalArgumentException("protocols must contain h2_prior_knowledge or http/1.1: " + protocols);

        flag2 = protocols.contains(Protocol.H2_PRIOR_KNOWLEDGE) && protocols.size() > 1;
        if(flag2) throw new IllegalArgumentException("protocols containing h2_prior_knowledge cannot use other protocols: " + protocols);

        boolean flag4 = protocols.contains(Protocol.HTTP_1_0);
        if (flag4) throw new IllegalArgumentException("protocols must not contain http/1.0: " + protocols);

        flag4 = protocols.contains(null);
        if (flag4) throw new IllegalArgumentException("protocols must not contain null");

        protocols.remove(Protocol.SPDY_3);

        // An unmodifiable view is handed to the builder so the list it keeps cannot be changed
        // through the local reference.
        List<Protocol> clientProtocols = Collections.unmodifiableList(protocols);
        file.protocols(clientProtocols);

        // Lets OkHttp retry a request once on a stale pooled connection or an unreachable route
        // before reporting an IOException.
        file.retryOnConnectionFailure(true);

        OkHttpClient fileClient = file.build();

        // Published through the static field, so the file client outlives this constructor and is
        // shared by every ServerApi user.
        httpClient = new ClientHolder(fileClient);
    }

    /**
     * Shows a non-cancellable custom-layout dialog with a single upper-cased close button. One
     * DialogClickHandler, given this instance, serves all three click callbacks, and
     * DialogContentSetter fills in the layout. checkPermissions uses it for a 401 or 500 whose
     * body reads "accountBlocked".
     */
    public void showCloseDialog(final Context context) {
        MessageDialog helper = new MessageDialog();
        DialogClickHandler handler = new DialogClickHandler(this, helper, context);
        DialogContentSetter contentSetter = new DialogContentSetter(helper, context);
        helper.showCustomLayoutDialog(context, R.layout.alertdialog_icon_title_message, false, false, false, null, context.getString(R.string.close).toUpperCase(), null, handler, handler, handler, contentSetter);
    }

    /**
     * Sends one authenticated POST (i == 0) or PUT (any other i) to serverAddress:port/api/cmd
     * with JSON accept and content-type headers plus any extra headers. Empty input gives -100. An
     * empty access token gives 401 without any network call, and a failed network check returns
     * whatever updateNetworkState wrote. repeatRequest wraps this method to add refresh and retry.
     */
    public final ApiResult postOrPutCommand(Context context, final int i, final AccountSettings serverSettings, final String cmd, final String postPutData, final String methodName, Map<String, String> headers) {
        final ApiResult connectionResultOA = new ApiResult();
        if (cmd == null || cmd.isEmpty() || methodName == null || postPutData == null) {
            connectionResultOA.code = -100;
            connectionResultOA.errorMessage = context.getString(R.string.connectionError_colon) + "(cmd == null || cmd.isEmpty() || methodName == null || postPutData == null)";
            Logger2.error("(getDataByApiCommand_POST_PUT) " + connectionResultOA.errorMessage, null);
            return connectionResultOA;
        } else if (serverSettings.accessToken.isEmpty()) {
            return markAccessTokenExpired(connectionResultOA);
        } else if (!networkUtils.updateNetworkState (context, connectionResultOA))
            return connectionResultOA;
        else {
            Request.Builder url = buildRequest(serverSettings, "/api/" + cmd, serverSettings.accessToken, "application/json", "application/json", null, headers);
            // A null media type leaves the content type to the header set by buildRequest, and
            // OkHttp encodes the string body as UTF-8.
            RequestBody requestBody = RequestBody.create(null, postPutData);
            if (i == 0) {
                url.method("POST", requestBody);
            } else {
                url.method("PUT", requestBody);
            }
            Request build = url.build();
            String responseString;
            try {
                Response response = clientConfig.newCall(build).execute();
                connectionResultOA.code = response.code();
                // Returns before reading the body. The 401 set by markAccessTokenExpired is what
                // makes repeatRequest try a token refresh and run this command again.
                if (connectionResultOA.code == 401) {
                    return markAccessTokenExpired(connectionResultOA);
                }
                ResponseBody responseBody = response.body();
                if (responseBody != null)
                    responseString = responseBody.string();
                else
                    responseString = "";
                // body is set whatever the status, so callers can inspect an error response's text
                // when the code is not a success.
                connectionResultOA.body = responseString;
            }
            catch (IOException e) {
                Logger2.error("(getDataByApiCommand_POST_PUT:response.body().string()) ", e);
                connectionResultOA.body = null;
                connectionResultOA.errorMessage = context.getString(R.string.connectionError_colon) + e.toString();
                connectionResultOA.code = -5;
                return connectionResultOA;
            }
            // Any 2xx among 200, 201 and 202 is folded to 200 so callers test one value. For
            // example a 201 Created returns code 200 with the response text under "RECEIVED_DATA".
            if (connectionResultOA.code == 200 || connectionResultOA.code == 201 || connectionResultOA.code == 202) {
                connectionResultOA.data = new HashMap<>();
                connectionResultOA.data.put("RECEIVED_DATA", responseString);

                connectionResultOA.code = 200;
                connectionResultOA.errorMessage = "";
                return connectionResultOA;
            } else {
                // Other statuses keep their HTTP code. A 404, for instance, returns code 404 with
                // errorMessage set to the connectionError_colon text followed by "404".
                Logger2.error("(getDataByApiCommand_POST_PUT:resp) " + String.valueOf(connectionResultOA.code) + responseString, null);
                connectionResultOA.errorMessage = context.getString(R.string.connectionError_colon) + connectionResultOA.code;
                return connectionResultOA;
            }
        }
    }

    /**
     * Returns true when the result means the user must sign in again, so the caller should stop.
     * In that case the token is marked invalid, reloginInProgress is set, and a dialog is shown on
     * the current activity unless the settings or login screen is already visible. It returns
     * false when nothing is wrong or a relogin is already in progress. context must be an
     * Activity, since it is cast to one to reach the application.
     */
    public boolean checkPermissions(Context str, ApiResult conn) {
        if (reloginInProgress)
            return false;
        // The first term reduces to code == 400 with the reloginRequired message. The others cover
        // -6 (no refresh token), -9 (no stored login or password), -12 (no login data), a 400
        // whose body is "Bad credentials", a 400 carrying the wrongCredentials message, and a 401
        // or 500 whose body is "accountBlocked".
        boolean notifyUser = !(conn.code != 400 || !str.getString(R.string.reloginRequired).equals(conn.errorMessage)) ||
                (conn.code == -6 || conn.code == -9 || conn.code == -12) ||
                (conn.code == 400 && "Bad credentials".equals(conn.body)) ||
                (conn.code == 400 && str.getString(R.string.wrongCredentials).equals(conn.errorMessage)) ||
                ((conn.code == 401 || conn.code == 500) && "accountBlocked".equals(conn.body));
        boolean stopAndReturn = false;
        if (notifyUser) {
            accessTokenValid.set(false);
            stopAndReturn = true;
            reloginInProgress = true;
            MobileTerminalApp app = (MobileTerminalApp) ((Activity)str).getApplication();
            if (app != null) {
                BaseClass_Activity activity = (BaseClass_Activity) app.getCurrentContext();
                if (activity != null) {

                    // When the user is already on the settings or login screen no dialog is
                    // stacked on top, yet true is still returned and reloginInProgress stays set.
                    if (networkUtils.isFragmentShown(activity, Settings_Activity.class, LoginActivity.class))
                        return stopAndReturn;

                    String displayMessage;
                    int code = conn.code;
                    // Only the -12 case gets the session-expired text. A 500 or 401 can only reach
                    // this point with an "accountBlocked" body, so both get the close dialog
                    // instead of a relogin prompt.
                    if (code == -12) {
                        displayMessage = activity.getString(R.string.loginDataRequiredOrSessionExpired);
                    } else if (code == 500) {
                        ServerApiHolder.INSTANCE.showCloseDialog(str);
                        return stopAndReturn;
                    } else if (code == 400) {
                        if (str.getString(R.string.wrongCredentials).equals(conn.errorMessage))
                            displayMessage = activity.getString(R.string.wrongCredentials);
                        else
                            displayMessage = activity.getString(R.string.reloginRequired);
                    } else if (code == 401) {
                        ServerApiHolder.INSTANCE.showCloseDialog(str);
                        return stopAndReturn;
                    } else {
                        displayMessage = activity.getString(R.string.reloginRequired);
                    }

                    MessageDialog helper = new MessageDialog();
                    // The ReloginDialogListener gets this instance and the activity, so whatever
                    // it does after the close button runs with access to the shared state here.
                    helper.showMessageDialogAsync(activity, activity.getString(R.string.notify), displayMessage, false, false, activity.getString(R.string.close), null, null, new ReloginDialogListener(this, activity), null, null);
                }
            }
        }
        return stopAndReturn;
    }

    /**
     * Sends an authenticated DELETE to /api/cmd through repeatRequest, so a 401 triggers a token
     * refresh and an I/O failure is retried. A null context gives -100 before anything else runs.
     */
    public ApiResult deleteDataByApiCommand(final Context context, final AccountSettings settings, final String cmd, final String methodName) {
        ApiResult connResult = new ApiResult();
        if (context == null) {
            connResult.code = -100;
            connResult.errorMessage = "context == null";
            Logger2.error("(deleteDataByApiCommand_repeat) " + "context == null", null);
            return connResult;
        }

        if (!networkUtils.updateNetworkState (context, connResult))
            return connResult;

        ApiResult connResult2 = repeatRequest(context, settings, () -> {
            ApiResult connResultOA = new ApiResult();
            if (cmd == null || cmd.isEmpty() || methodName == null) {
                connResultOA.code = -100;
                connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + "(cmd == null || cmd.isEmpty() || methodName == null)";
                Logger2.error("(deleteDataByApiCommand_DELETE) " + connResultOA.errorMessage, null);
            } else if (settings.accessToken.isEmpty()) {
                markAccessTokenExpired(connResultOA);
            } else if (networkUtils.updateNetworkState (context, connResultOA)) {
                // The four-argument buildRequest sets accept to JSON and also sends a JSON
                // content-type, although DELETE carries no body.
                Request.Builder conn = buildRequest(settings, "/api/" + cmd, settings.accessToken, "application/json");

                conn.delete();
                Request build = conn.build();
                int code;
                // try-with-resources closes the response, since the body is never read here and
                // only the status matters.
                try (Response response = clientConfig.newCall(build).execute()) {
                    code = response.code();
                    connResultOA.code = code;

                    if (code == 401) {
                        markAccessTokenExpired(connResultOA);
                        return (connResultOA);
                    }
                } catch (IOException e) {
                    Logger2.error("(" + methodName + ":response.body().string()) ", e);
                    connResultOA.body = null;
                    connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + e.toString();
                    connResultOA.code = -5;
                    return (connResultOA);
                }
                // 200 and 204 both count as success and are reported as 200. For example a 204 No
                // Content becomes code 200 with an empty errorMessage.
                if (code != 200 && code != 204) {
                    String str = String.valueOf(code) + "";
                    Logger2.error("(" + methodName + ":resp) " + str, null);
                    connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + connResultOA.code;
                } else {
                    connResultOA.code = 200;
                    connResultOA.errorMessage = "";
                }
            }
            return (connResultOA);
        });

        // checkPermissions is evaluated first, so it always runs and can raise the relogin dialog
        // before the code is checked. Every outcome other than 200 is then reported as -100 with a
        // fixed message, and the original status is not kept.
        if (checkPermissions(context, connResult2) || connResult2.code != 200) {
            connResult2.code = -100;
            connResult2.errorMessage = context.getString(R.string.connectionError_colon) + "!doReloginIfRequired(context, connResult) && connResult.error == HTTP_REP__OK";
        }
        return connResult2;
    }

    /**
     * Delegates with the final flag false; the flag's meaning lies in DataRequestTask, which
     * receives it unchanged.
     */
    public ApiResult getDataForPath(final Context context, final AccountSettings settings, final String cmd, final String methodName) {
        return getDataWithRetry(context, settings, cmd, methodName, false);
    }

    /**
     * Runs a DataRequestTask through repeatRequest. After checkPermissions, a failure is reported
     * as -100 but the real status is first saved in previousCode and errorMessage is left as it
     * was, unlike deleteDataByApiCommand.
     */
    public final ApiResult getDataWithRetry(Context context, final AccountSettings settings, final String cmd, final String methodName, final boolean b) {
        if (context == null) {
            ApiResult connResult = new ApiResult();
            connResult.code = -100;
            connResult.errorMessage = "context == null";
            Logger2.error("(getDataByApiCommand_repeat_GET) " + "context == null", null);
            return connResult;
        }

        ApiResult connResult = new ApiResult();
        if (!networkUtils.updateNetworkState (context, connResult))
            return connResult;

        ApiResult connResult2 = repeatRequest(context, settings, new DataRequestTask(this, context, settings, cmd, methodName, b));

        if (checkPermissions(context, connResult2) || connResult2.code != 200) {
            connResult2.previousCode = connResult2.code;
            connResult2.code = -100;
        }
        return connResult2;
    }

    /**
     * Sends a POST (i = 0) with postPutData as the body, despite the method name, and adds no
     * extra headers.
     */
    public ApiResult getDataByApiCommand(final Context context, final AccountSettings settings, final String cmd, final String postPutData, final String methodName) {
        return postOrPutData(context, 0, settings, cmd, postPutData, methodName, null);
    }

    /**
     * Sends a PUT (i = 1) with postData as the body and adds no extra headers.
     */
    public ApiResult putData(final Context context, final AccountSettings settings, final String cmd, final String postData, final String methodName) {
        return postOrPutData(context, 1, settings, cmd, postData, methodName, null);
    }

    /**
     * Runs postOrPutCommand through repeatRequest. The result of checkPermissions is ignored here,
     * so callers get the raw HTTP or local code, for example a 404 stays 404.
     */
    public final ApiResult postOrPutData(final Context context, final int i, final AccountSettings settings, final String cmd, final String postPutData, final String methodName, final Map<String, String> headers) {
        if (context == null) {
            ApiResult connResult = new ApiResult();
            connResult.code = -100;
            connResult.errorMessage = "context == null";
            Logger2.error("(postDataByApiCommand_repeat) " + connResult.errorMessage, null);
            return connResult;
        }

        ApiResult connResult = new ApiResult();
        if (!networkUtils.updateNetworkState (context, connResult))
            return connResult;

        connResult = repeatRequest(context, settings, (Callable<ApiResult>) () -> postOrPutCommand(context, i, settings, cmd, postPutData, methodName, headers));

        checkPermissions(context, connResult);
        return (connResult);
    }

    /**
     * Calls runnable until it ends. Any code other than -5 or 401, including 200, is returned at
     * once. On 401 the method first checks whether tokens can be renewed at all, then runs
     * refreshAccessTokenLocked and, if that works, calls the command again. Both an I/O failure
     * (-5) and a refresh-and-retry cycle add to nAttempt, and the loop stops after two such
     * attempts.
     */
    public ApiResult repeatRequest(Context context, final AccountSettings settings, final Callable<ApiResult> runnable) {
        int nAttempt = 0;
        ApiResult connResultOA;
        ApiResult connResult = new ApiResult();
        boolean doExit = true;
        while (doExit) {
            try {
                // An exception thrown by the command becomes -100 with the exception text and ends
                // the loop without a retry.
                connResultOA = runnable.call();
            } catch (Exception e) {
                connResult.code = -100;
                connResult.errorMessage = "(api_repeatRequest:runnable.call()) " + e.toString();
                Logger2.error(connResult.errorMessage, null);
                doExit = true;
                return connResult;
            }
            if (connResultOA == null) {
                connResult.code = -100;
                connResult.errorMessage = "(api_repeatRequest:runnable.call() connResultOA == null)";
                doExit = true;
                return connResult;
            } else { // connResultOA != null
                // The command's result is copied field by field into connResult, and its data map
                // is copied into a new HashMap, so the returned object is always distinct from the
                // command's own result.
                connResult.code = connResultOA.code;
                connResult.errorMessage = connResultOA.errorMessage;
                connResult.body = connResultOA.body;
                if (connResultOA.data != null) {
                    connResult.data = new HashMap<>();
                    connResult.data.putAll(connResultOA.data);
                }
                if (connResultOA.code != -5 && connResultOA.code != 401) {
                    return connResult;
                } else if (connResultOA.code == 401) {
                    // With neither login nor password stored no renewal is possible, so -12 is
                    // returned. checkPermissions turns it into the session-expired dialog.
                    if (settings.login.isEmpty() && settings.pass.isEmpty()) {
                        connResultOA.code = -12; // loginDataRequired
                        connResultOA.errorMessage = context.getString(R.string.loginDataRequiredOrSessionExpired);
                        return (connResultOA);
                    } else if (settings.pass.isEmpty() &&
                            (settings.refreshToken == null || settings.refreshToken.isEmpty())) {
                        connResultOA.code = 400;
                        connResultOA.errorMessage = context.getString(R.string.reloginRequired);
                        return (connResultOA);
                    }

                    // refreshAccessTokenLocked writes its outcome into connResultOA. On failure
                    // that object, not connResult, is returned, so callers see the refresh error
                    // such as 400 or -9 rather than the original 401.
                    if (!refreshAccessTokenLocked(context, settings, connResultOA, true)) {
                        if (!(connResultOA.code == 400 && context.getString(R.string.reloginRequired).equals(connResultOA.errorMessage)) &&
                                !(connResultOA.code == -12 && context.getString(R.string.loginDataRequiredOrSessionExpired).equals(connResultOA.errorMessage)) &&
                                !(connResultOA.code == -6 || connResultOA.code == -9) &&
                                connResult.code != 400) {
                            // Failures that need the user to act (relogin required, no login data,
                            // -6, -9) return at once. Other refresh failures wait 3 s first.
                            networkUtils.sleepQuietly(3000);
                        }

                        return connResultOA;
                    }
                }

                // Trace for I/O errors: first -5 gives nAttempt 1, a 1 s sleep and another try; a
                // second -5 gives nAttempt 2, so the loop ends with code -5 and the
                // connectionTimeOut message. After a successful refresh the command is rerun, and
                // a second 401 ends the loop the same way.
                nAttempt++;
                networkUtils.sleepQuietly(1000);
                if (connResult.code == 200)
                    nAttempt = 0;

                // doExit is the loop's continue flag: it turns false only here, when two attempts
                // are used up.
                if (connResult.code == 200 || nAttempt >= 2) {
                    doExit = false;
                    if (nAttempt >= 2)
                        connResult.errorMessage = context.getString(R.string.connectionTimeOut);
                }
            }
        }
        return connResult;
    }

    /**
     * Sends an unauthenticated GET to an absolute URL, with no server address, token or User-Agent
     * added, and there is no retry or 401 handling. An empty str gives -100; it is not checked for
     * null.
     */
    public ApiResult getDataByURL(final Context context, final String str) {
        ApiResult connectionResult = new ApiResult();
        if (str.isEmpty()) {
            connectionResult.code = -100;
            connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(url == null || url.isEmpty())";
            Logger2.error("(downloadByURL_GET) " + connectionResult.errorMessage, null);
        } else if (!networkUtils.updateNetworkState (context, connectionResult))
            return connectionResult;
        else {
            Request build = null;
            Request.Builder url;
            try {
                 url = new Request.Builder();
                // Request.Builder.url throws IllegalArgumentException for a malformed or
                // scheme-less URL, which is reported as -2 instead of crashing the caller.
                url.url(str);
                build = url.build();
            } catch (IllegalArgumentException | IllegalStateException e) {
                connectionResult.code = -2;
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(conn == null)";
                Logger2.error("(downloadByURL_GET) " + connectionResult.errorMessage, e);
                return connectionResult;
            }

            Response response;
            String str2;
            try {
                response = clientConfig.newCall(build).execute();
                connectionResult.code = response.code();
                ResponseBody responseBody = response.body();
                if(responseBody != null)
                    str2 = responseBody.string();
                else
                    str2 = "";
                connectionResult.body = str2;
            } catch (IOException e2) {
                Logger2.error("(downloadByURL_GET:response.body().string()) ", e2);
                connectionResult.body = null;
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + e2.toString();
                connectionResult.code = -5;
                return connectionResult;
            }
            // A 200 counts as success only with a non-empty body. For example a 200 with an empty
            // body gives -7 and an ErrorFactory message, not an empty RECEIVED_DATA entry.
            if (connectionResult.code == 200) {
                if (str2 != null && !str2.isEmpty()) {
                    connectionResult.data = new HashMap<>();
                    connectionResult.data.put("RECEIVED_DATA", str2);

                    connectionResult.code = 200;
                    connectionResult.errorMessage = "";

                } else {
                    connectionResult.errorMessage = ErrorFactory.create("(downloadByURL_GET:response.body().string() == null || isEmpty())", null, context, R.string.connectionError_colon, "(response == null)");
                    connectionResult.code = -7;
                }
            } else {
                Logger2.error("(downloadByURL_GET:resp) " + String.valueOf(connectionResult.code) + str2, null);
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + connectionResult.code;
            }
        }
        return connectionResult;
    }

    /**
     * Downloads url into destinationDir/fileName with a plain GET. The directory, file name and
     * URL are checked in that order, and the first one missing gives -100. A successful result
     * carries the saved path under "fileNameWithPath".
     */
    public ApiResult writeFileFromUrl(final Context context, final String url, final String destinationDir, final String fileName) {
        ApiResult connectionResult = new ApiResult();
        if (destinationDir == null || destinationDir.isEmpty()) {
            connectionResult.code = -100;
            connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(destinationDir == null || destinationDir.isEmpty())";
            Logger2.error("(downloadFileByURL_GET) " + connectionResult.errorMessage, null);
        } else if (fileName == null || fileName.isEmpty()) {
            connectionResult.code = -100;
            connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(fileName == null || fileName.isEmpty())";
            Logger2.error("(downloadFileByURL_GET) " + connectionResult.errorMessage, null);
        } else if (url == null || url.isEmpty()) {
            connectionResult.code = -100;
            connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(url == null || url.isEmpty())";
            Logger2.error("(downloadFileByURL_GET) " + connectionResult.errorMessage, null);
        } else if (!networkUtils.updateNetworkState (context, connectionResult))
            return connectionResult;
        else {
            Request build = null;
            Request.Builder url2;
            try {
                url2 = new Request.Builder();
                url2.url(url);
                build = url2.build();
            } catch (IllegalArgumentException | IllegalStateException e) {
                connectionResult.code = -2;
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(conn == null)";
                Logger2.error("(downloadFileByURL_GET) " + connectionResult.errorMessage, e);
                return connectionResult;
            }
            // try-with-resources closes the response once the body has been streamed to disk or
            // the error recorded.
            try (Response newCall = clientConfig.newCall(build).execute()) {
                connectionResult.code = newCall.code();
                if (connectionResult.code != 200) {
                    Logger2.error("(downloadFileByURL_GET:resp) " + String.valueOf(connectionResult.code), null);
                    connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + connectionResult.code;

                } else if (newCall.body() == null) {
                    connectionResult.code = -5;
                    connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(response.body() == null)";
                    Logger2.error("(downloadFileByURL_GET) " + connectionResult.errorMessage, null);
                } else {
                    // false means an existing file of the same name is overwritten instead of
                    // given a "(n)" suffix.
                    String resultWithTempFileNameWithPath = downloadFileAndSaveToDisk(connectionResult, destinationDir, fileName, newCall, false);
                    // An empty path means downloadFileAndSaveToDisk refused to write, and in that
                    // case this method returns null rather than an ApiResult, so callers must
                    // check for null.
                    if (resultWithTempFileNameWithPath.isEmpty())
                        return null;
                    connectionResult.data = new HashMap<>();
                    connectionResult.data.put("fileNameWithPath", resultWithTempFileNameWithPath);

                    connectionResult.code = 200;
                    connectionResult.errorMessage = "";
                }
            } catch (IOException e2) {
                Logger2.error("(downloadFileByURL_GET:response.body().string()) ", e2);
                connectionResult.body = null;
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + e2.toString();
                connectionResult.code = -5;
                return connectionResult;
            }
        }
        return connectionResult;
    }

    /**
     * Fetches track data for one vehicle between recLP and recLP2 into the caller's
     * connectionResult and returns that same object. An empty carSN gives -100 and an empty access
     * token gives 401 before any request.
     */
    public ApiResult downloadTracksApi(final Context context, final ApiResult connectionResult, final AccountSettings settings, final String carSN, final long recLP, final long recLP2, final int sensorsVersion) {

        if (carSN.isEmpty()) {
            connectionResult.code = -100;
            connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + "(recLP == null || carSN == null || carSN.isEmpty())";
            Logger2.error("(downloadTracksAPI_GET) " + connectionResult.errorMessage, null);
        } else if (settings.accessToken.isEmpty())
            return (markAccessTokenExpired(connectionResult));
        else if (!networkUtils.updateNetworkState (context, connectionResult))
            return connectionResult;
        else {
            // carSN is inserted without URL encoding. For example carSN "A1", recLP 100, recLP2
            // 200 and sensorsVersion 2 give /api/mobile/track/A1?start=100&stop=200&level=2.
            Request.Builder conn = buildRequest(settings, "/api/mobile/track/" + carSN + "?start=" + recLP + "&stop=" + recLP2 + "&level=" + String.valueOf(sensorsVersion), settings.accessToken, "application/json");
            Request build = conn.build();

            InputStream inputStream = null;
            try {
                Response newCall = clientConfig.newCall(build).execute();
                connectionResult.code = newCall.code();
                if (connectionResult.code == 401) {
                    return markAccessTokenExpired(connectionResult);
                }
                if (connectionResult.code != 200) {
                    // 204 keeps code 204 with the noDataToGenerateReport message. Any other
                    // non-200 copies the response text into both body and errorMessage so the
                    // server's own message reaches the user.
                    if (connectionResult.code == 204) {
                        connectionResult.errorMessage = context.getString(R.string.noDataToGenerateReport);
                    } else {
                        ResponseBody responseBody = newCall.body();
                        if (responseBody != null) {
                            connectionResult.body = connectionResult.errorMessage = responseBody.string();
                        } else {
                            connectionResult.body = "";
                        }
                    }

                    return (connectionResult);

                } else {
                    ResponseBody responseBody = newCall.body();
                    if(responseBody != null)
                        inputStream = responseBody.source().inputStream();
                }
            } catch (IOException e2) {
                Logger2.error("(getTracks_GET:response.body().string()) ", e2);
                connectionResult.body = null;
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + e2.toString();
                connectionResult.code = -5;
                return connectionResult;
            }
            // On success the InputStream itself, not a String, is stored under "RECEIVED_DATA", so
            // readers of data must cast it accordingly.
            if (connectionResult.code == 200) {
                if(inputStream != null) {
                    connectionResult.data = new HashMap<>();
                    connectionResult.data.put("RECEIVED_DATA", inputStream);

                    connectionResult.code = 200;
                    connectionResult.errorMessage = "";
                } else {
                    connectionResult.errorMessage = ErrorFactory.create("(getTracks_GET:response.body().byteStream() == null ", null, context, R.string.connectionError_colon, "(response == null)");
                    connectionResult.code = -7;
                }
            } else {
                Logger2.error("(getTracks_GET:resp) " + String.valueOf(connectionResult.code) + "", null);
                connectionResult.errorMessage = context.getString(R.string.connectionError_colon) + connectionResult.code;
            }
        }
        return connectionResult;
    }

    /**
     * Downloads an attachment through AttachmentDownloader inside repeatRequest. As in
     * deleteDataByApiCommand, checkPermissions runs first and any outcome other than 200 becomes
     * -100 with a fixed message.
     */
    public ApiResult downloadFileWithRetry(final Context context, final AccountSettings settings, final Attachment attach, boolean deleteExisting) {
        ApiResult connResult = new ApiResult();
        if (context == null) {
            connResult.code = -100;
            connResult.errorMessage = "context == null";
            Logger2.error("(downloadFile_repeat) " + connResult.errorMessage, null);
        } else if (!networkUtils.updateNetworkState (context, connResult))
            return connResult;
        else {
            connResult = repeatRequest(context, settings, new AttachmentDownloader(this, context, settings, attach, deleteExisting));
            if (checkPermissions(context, connResult) || connResult.code != 200) {
                connResult.code = -100;
                connResult.errorMessage = context.getString(R.string.connectionError_colon) + "!doReloginIfRequired(context, connResult) && connResult.error == HTTP_REP__OK";
            }
        }
        return connResult;
    }

    /**
     * Streams a response body into destinationDir/fileName and returns the written file's path, or
     * "" after logging when the body is missing, the directory name is empty, or the directory
     * cannot be created. A write failure deletes the partial file and rethrows.
     */
    public final String downloadFileAndSaveToDisk(ApiResult connectionResult, String destinationDir, String fileName, Response connectionResultOA, boolean createNewFileIfExists) throws IOException {
        String logMsg;
        if (connectionResultOA.body() == null) {
            logMsg = "(downloadFileAndSaveToDisk_getStringResult response.body() == null)";
        } else if (destinationDir.isEmpty()) {
            logMsg = "(downloadFileAndSaveToDisk_getStringResult destinationDir == null or isEmpty)";
        } else {


            File destination = new File(destinationDir);
            boolean flag;

            // An existing path must be a directory. A missing one is created with mkdir, which
            // creates only the last level, so a missing parent directory makes this fail.
            boolean exists = destination.exists();
            if(exists) {
               flag = destination.isDirectory();
            } else {
                flag = destination.mkdir();
            }

            if(!flag) {
                logMsg = "(downloadFileAndSaveToDisk_getStringResult:createDirectory error) " + destinationDir;
            } else {
                File file2 = new File(destinationDir, fileName);
                // With createNewFileIfExists set, existing files are kept and the name gets a
                // counter. For example, when "report.pdf" exists the next name tried is "report",
                // then "(1)", then the lowercase extension from getFileExtension; the counter goes
                // up until a free name is found.
                if (createNewFileIfExists) {

                    String name = file2.getName();
                    String fileExt = networkUtils.getFileExtension(name).toLowerCase();
                    if (name == null) {
                        name = "";
                    } else {
                        int lastPointIndex = name.lastIndexOf('.');
                        if (lastPointIndex != -1) {
                            name = name.substring(0, lastPointIndex);
                        }
                    }

                    destinationDir = file2.getParent();

                    // append "(n)" to the base name until the file name is free
                    int counter = 1;
                    while (file2.exists()) {
                        file2 = new File(destinationDir, name + "(" + Integer.toString(counter) + ")" + fileExt);
                        counter++;
                    }
                }

                try {
                    // FileOutputStream truncates an existing file, so without the renaming step
                    // above a file of the same name is overwritten.
                    Sink sink = Okio.sink(new FileOutputStream(file2));
                    try (BufferedSink write = Okio.buffer(sink)) {
                        ResponseBody responseBody = connectionResultOA.body();
                        if (responseBody == null) {
                            return "";
                        }
                        // writeAll copies the whole source to the file through the buffer, and
                        // closing the BufferedSink flushes the data and closes the file.
                        write.writeAll(responseBody.source());
                    }
                    return file2.toString();
                } catch (IOException e) {
                    Logger2.error("(downloadFileAndSaveToDisk_getStringResult:Okio.sink) ", e);
                    // The partly written file is removed before the exception goes on, so a failed
                    // download leaves no truncated file behind.
                    networkUtils.deleteFile(file2);
                    throw e;
                }
            }
        }
        Logger2.error(logMsg, null);
        return "";
    }

    /**
     * Trades settings.refreshToken for a new token pair at /oauth/token and writes both tokens
     * back into settings on success. A missing refresh token gives -6 without a request. A 400
     * carries reloginRequired, and a 401 or 500 puts "accountBlocked" in both errorMessage and
     * body, which checkPermissions matches exactly.
     */
    public final ApiResult applyServerConfig(Context context, AccountSettings settings) {
        String str;
        ApiResult connResult = new ApiResult();
        if (settings.refreshToken.isEmpty()) {
            connResult.code = -6;
            connResult.errorMessage = context.getString(R.string.connectionError_colon) + context.getString(R.string.needLoginAgain);
        } else if (!networkUtils.updateNetworkState (context, connResult))
            return (connResult);
        else {
            // A null token makes buildRequest send Basic client credentials instead of a Bearer
            // token, as the token endpoint requires.
            Request.Builder conn = buildRequest(settings, "/oauth/token", null, "application/x-www-form-urlencoded");
            // The scope is built from the device class and install id. For example a phone gives
            // scope=android_phone_ followed by Installation.installId, and then the grant_type and
            // refresh_token fields.
            conn.method("POST", RequestBody.create(null, "scope=android_" + (SettingsHolder.isTablet ? "tablet_" : "phone_") + Installation.installId + "&grant_type=refresh_token&refresh_token=" + settings.refreshToken));
            Request build = conn.build();
            try {
                Response response = clientConfig.newCall(build).execute();
                connResult.code = response.code();
                ResponseBody responseBody = response.body();
                if(responseBody != null)
                    str = responseBody.string();
                else
                    str = "";
                connResult.body = str;
                if (connResult.code == 200) {
                    try {
                        if (str.isEmpty()) {
                            str = "(getRefreshToken:response.body()) empty";
                            Logger2.error(str, null);
                            connResult.errorMessage = context.getString(R.string.connectionError_colon) + context.getString(R.string.emptyResponse);
                            connResult.code = -3;
                        } else {
                            JSONObject root = new JSONObject(str);
                            // Both tokens are read with getStringOrEmpty and assigned together, so
                            // the stored refresh token always comes from the same response as the
                            // access token.
                            String accessToken = networkUtils.getStringOrEmpty(root, "access_token");
                            String str2 = networkUtils.getStringOrEmpty(root, "refresh_token");
                            settings.accessToken = accessToken;
                            settings.refreshToken = str2;
                            connResult.errorMessage = "";
                        }
                    } catch (JSONException e) {
                        str = "(getRefreshToken:JSONObject parse) ";
                        Logger2.error(str, e);
                        connResult.errorMessage = context.getString(R.string.internalError_colon) + e.toString();
                        connResult.code = -4;
                    }
                } else if (connResult.code == 400) {
                    connResult.errorMessage = context.getString(R.string.reloginRequired);
                } else if (connResult.code == 401 || connResult.code == 500) {
                    connResult.errorMessage = "accountBlocked";
                    connResult.body = connResult.errorMessage;
                } else {
                    connResult.errorMessage = context.getString(R.string.connectionError_colon) + connResult.code;
                }
            } catch (IOException e2) {
                Logger2.error("(getRefreshToken:client.newCall(request).execute()) ", e2);
                connResult.body = null;
                connResult.errorMessage = context.getString(R.string.connectionError_colon) + e2.toString();
                connResult.code = -5;
                return (connResult);
            }
        }
        return (connResult);
    }

    /**
     * Renews tokens in two stages. With z true and a refresh token stored, the refresh grant runs
     * under tokenLock. If it returns 400, or no refresh token is stored, or z is false, a password
     * grant is tried with the stored login. It returns false on failure with the reason in
     * connResult, and true after the new settings have been published and saved.
     */
    public final boolean refreshAccessTokenLocked(Context context, AccountSettings settings, ApiResult connResult, boolean z) {
        boolean z2;

        int i2;
        String str;
        String str2;
        int nAttempt = 0;
        if (z) {
            if (settings.refreshToken == null || settings.refreshToken.isEmpty()) {
                z2 = true;
            } else {
                synchronized (tokenLock) {
                    // This branch runs only when z is true, so the test here is always false and
                    // the refresh exchange below always runs.
                    if (!z && this.accessTokenValid.get()) {
                        i2 = 200;
                        str = "";
                        str2 = null;
                    } else {
                        // A -5 result is retried once after a 1 s sleep. Trace: first -5 gives
                        // nAttempt 1 and another call; a second -5 gives nAttempt 2 and ends the
                        // loop. Any other code ends it at once, and a 200 marks the access token
                        // valid.
                        while (true) {
                            ApiResult connResultOA = applyServerConfig(context, settings);
                            i2 = connResultOA.code;
                            str = connResultOA.errorMessage;
                            str2 = connResultOA.body;
                            if (i2 != -5) {
                                if (connResultOA.code == 200) {
                                    this.accessTokenValid.set(true);
                                }
                                break;
                            }
                            networkUtils.sleepQuietly(1000);
                            nAttempt++;
                            if (connResultOA.code != 200 && nAttempt < 2) {
                                continue;
                            }
                            if (connResultOA.code == 200) {
                                this.accessTokenValid.set(true);
                            }
                            break;
                        }
                    }
                }
                // Two I/O failures in a row replace the message with connectionTimeOut, while the
                // code stays -5.
                if (nAttempt >= 2) {
                    str = context.getString(R.string.connectionTimeOut);
                }
                connResult.code = i2;
                connResult.errorMessage = str;
                connResult.body = str2;
                // A 400 means the server rejected the refresh token, so the password grant is
                // tried next. Any other failure returns false right away.
                if (i2 == 400) {
                    z2 = true;
                } else if (i2 != 200) {
                    Logger2.error("(getTokens:getRefreshToken_Retry) " + str, null);
                    return false;
                } else {
                    z2 = false;
                }
            }
        } else {
            z2 = true;
        }

        if (z2) {
            nAttempt = 0;
            String errorMessage3;
            int code3;
            ApiResult connResultOA;
            while (true) {
                connResultOA = new ApiResult();
                // Both login and password must be stored. Otherwise -9 is returned without a
                // request, and checkPermissions treats -9 as needing a relogin.
                if (settings.login.isEmpty() || settings.pass.isEmpty()) {
                    connResultOA.code = -9;
                    connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + "(login || pass == empty)";
                } else if (networkUtils.updateNetworkState (context, connResultOA)) {

                    Request.Builder conn = buildRequest(settings, "/oauth/token", null, "application/x-www-form-urlencoded");
                    String postData3 = "scope=android_" + (SettingsHolder.isTablet ? "tablet_" : "phone_") + Installation.installId;
                    boolean encoded = true;
                    try {

                        // Credentials are URL-encoded so reserved characters cannot break the form
                        // body. For example a password "a&b" is sent as "a%26b", not as an extra
                        // field.
                        postData3 = postData3 + "&grant_type=password&client_secret=CLIENT_SECRET&client_id=CLIENT_ID&username=" + URLEncoder.encode(settings.login, StandardCharsets.UTF_8.name()) + "&password=" + URLEncoder.encode(settings.pass, StandardCharsets.UTF_8.name());

                    } catch (UnsupportedEncodingException e) {
                        connResultOA.code = -2;
                        connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + e.toString();
                        encoded = false;
                    }

                    if (encoded) {
                        conn.method("POST", RequestBody.create(null, postData3));
                        Request build = conn.build();
                        try {
                            Response response = clientConfig.newCall(build).execute();
                            connResultOA.code = response.code();
                            String responseString;

                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                responseString = responseBody.string();
                            } else {
                                responseString = "";
                            }
                            connResultOA.body = responseString;
                            if (connResultOA.code == 200) {
                                try {
                                    if (responseString.isEmpty()) {
                                        Logger2.error("(getTokens:response.body()) empty", null);
                                        connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + context.getString(R.string.emptyResponse);
                                        connResultOA.code = -3;
                                    } else {
                                        JSONObject root = new JSONObject(responseString);
                                        String accessToken = networkUtils.getStringOrEmpty(root, "access_token");
                                        String refreshToken = networkUtils.getStringOrEmpty(root, "refresh_token");
                                        settings.accessToken = accessToken;
                                        settings.refreshToken = refreshToken;
                                        connResultOA.errorMessage = "";
                                    }
                                } catch (JSONException e) {
                                    Logger2.error("(getTokens:JSONObject parse) ", e);
                                    connResultOA.errorMessage = context.getString(R.string.internalError_colon) + e.toString();
                                    connResultOA.code = -4;
                                }
                            } else {
                                Logger2.error("(getTokens:resp) " + String.valueOf(connResultOA.code) + responseString, null);
                                // Password-grant errors: 400 becomes the wrongCredentials message,
                                // 401 or 500 become "accountBlocked" in errorMessage and body, and
                                // anything else becomes the connection-error text followed by the
                                // code.
                                if (connResultOA.code == 400) {
                                    connResultOA.errorMessage = context.getString(R.string.wrongCredentials);
                                } else if (connResultOA.code == 401 || connResultOA.code == 500) {
                                    connResultOA.errorMessage = "accountBlocked";
                                    connResultOA.body = connResultOA.errorMessage;
                                } else {
                                    connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + String.valueOf(connResultOA.code);
                                }
                            }
                        } catch (IOException e) {
                            connResultOA.code = -5;
                            Logger2.error(String.format("(getTokens:response.body().string()) code = %d, msg = %s, excptMsg = ", -5, connResultOA.errorMessage), e);
                            connResultOA.body = null;
                            connResultOA.errorMessage = context.getString(R.string.connectionError_colon) + e.toString();
                        }
                    }
                }

                code3 = connResultOA.code;
                errorMessage3 = connResultOA.errorMessage;
                // Same retry rule as the refresh stage: only -5 is retried, once, after a 1 s
                // sleep, and two failures switch the message to connectionTimeOut.
                if (code3 != -5) {
                    break;
                }
                networkUtils.sleepQuietly(1000);
                nAttempt++;
                if (connResultOA.code != 200 && nAttempt < 2) {
                    continue;
                }
                if (nAttempt >= 2) {
                    errorMessage3 = context.getString(R.string.connectionTimeOut);
                }
                break;
            }
            connResult.code = code3;
            connResult.errorMessage = errorMessage3;
            // body is always cleared, so the raw token response never reaches callers through
            // connResult.
            connResult.body = null;
            // Every negative code fails the call, and only -9 (missing login or password) is
            // returned without a log entry.
            if (code3 < 0) {
                if (code3 != -9) {
                    Logger2.error("(getTokens:getAccessToken_Retry) " + errorMessage3, null);
                }
                return false;
            }
            if (code3 != 200) {
                Logger2.error("(getTokens:getAccessToken_Retry) " + errorMessage3, null);
                return false;
            }
        }

        // Publishes a clone of settings as Session.accountSettings and saves the account. A matching
        // licenseKey in Session.accounts updates that entry; otherwise the account is added.
        // Nothing is saved when the login is empty or the account list is null. With
        // dontSaveLicense set, only an in-memory copy with an empty licenseKey goes to
        // Map_Activity.cacheHolder.
        synchronized (this.saveLock) {
            LicenseStore helper = new LicenseStore(context);
            Session.accountSettings = (AccountSettings) settings.clone();
            // The login hash is computed on the clone and stored on it.
            Session.accountSettings.loginHash = helper.computeLoginHash(Session.accountSettings, true);

            if (!Session.accountSettings.dontSaveLicense) {
                if (Session.accountSettings.licenseKey == null || Session.accountSettings.licenseKey.isEmpty()) {
                    // A random licenseKey is created when the account has none, so the matching
                    // against Session.accounts below always has a key to compare.
                    Session.accountSettings.licenseKey = LicenseStore.createRandomHash();
                }
                Map_Activity.cacheHolder = null;
                AccountSettings settingsHolder = Session.accountSettings;
                List<AccountSettings> list = Session.accounts;
                boolean didFindAndSave;
                if (list == null || settingsHolder.login.isEmpty()) {
                    didFindAndSave = false;
                } else {
                    Iterator<AccountSettings> it = list.iterator();
                    boolean exists = false;
                    while (it.hasNext()) {
                        AccountSettings cs = it.next();
                        // Matching is by licenseKey only, so accounts with the same login but
                        // different keys stay as separate entries.
                        if (cs.licenseKey.equals(settingsHolder.licenseKey)) {
                            helper.copyFrom(cs, settingsHolder);
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        // The hash is computed again before a new entry is added to the list.
                        settingsHolder.loginHash = helper.computeLoginHash(settingsHolder, true);
                        list.add(settingsHolder);
                    }
                    didFindAndSave = true;
                }
                if (didFindAndSave)
                    helper.saveLicenses(Session.accountSettings.licenseKey, Session.accounts);
            } else {

                // In this branch dontSaveLicense is always true, so cs is always a fresh clone of
                // settings.
                AccountSettings cs = Session.accountSettings.dontSaveLicense ? (AccountSettings) settings.clone() : null;
                Map_Activity.cacheHolder = cs;
                if (cs != null) {
                    cs.licenseKey = "";
                }
            }
            return true;
        }
    }

    /**
     * Marks the token invalid and sets code 401, which repeatRequest treats as the signal to
     * refresh tokens. The same object is returned so callers can return it directly.
     */
    public ApiResult markAccessTokenExpired(ApiResult result){
        accessTokenValid.set(false);
        result.code = 401;
        result.errorMessage = "bad access token";
        return result;
    }

    /**
     * Shorter form for the common case: accept is fixed to application/json, s2 is the bearer
     * token, and s3 becomes the content-type. For example applyServerConfig passes
     * "application/x-www-form-urlencoded" here as the content-type.
     */
    public Request.Builder buildRequest(AccountSettings serverConfig, String s, String s2, String s3) {
        return buildRequest(serverConfig, s, s2, "application/json", s3, null, null);
    }

    /**
     * Returns the general client, not the long-timeout one held in httpClient.
     */
    public OkHttpClient getClient() {
        return clientConfig;
    }

    public final Request.Builder buildRequest(AccountSettings serverConfig, String s,
                                         String s2, String s3,
                                         String s4, String extra, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        if(headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        builder.url(serverConfig.serverAddress + ":" + String.valueOf(serverConfig.port) + s);
        // Spaces are removed from the device model for the User-Agent, so "Pixel 7" becomes
        // "Pixel7", and a null model is sent as "N/A".
        String str4 = Build.MODEL;
        String MODEL;
        if(str4 != null) {
            MODEL = str4.replaceAll(" ","");
        } else {
            MODEL = "N/A";
        }
        builder.addHeader("User-Agent", "Mozilla/5.0 (" + Build.BRAND + "; " + MODEL + " Build/" + Build.VERSION.INCREMENTAL + "; U; Android " + Build.VERSION.RELEASE + ") AppleWebKit/533.1 (KHTML, like Gecko) A4M/" + "1.5.3");
        if (s3 != null)
            builder.addHeader("accept", s3);
        // A null token selects Basic auth with the app's client credentials, used for the
        // /oauth/token calls. Any other value, including an empty one, is sent as a Bearer token.
        if (s2 == null) {
            builder.addHeader("Authorization", "Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), 10));
        } else {
            builder.addHeader("Authorization", "Bearer " + s2);
        }
        // content-type is added only for a non-empty value, so a null or empty s4 sends no
        // content-type header.
        if (s4 != null && !s4.isEmpty())
            builder.addHeader("content-Type", s4);

        return builder;
    }
}
