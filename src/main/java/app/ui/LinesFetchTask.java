/*
 * Fetches one vehicle's exploitation lines for a time window and reports the outcome as a
 * ServerApi.ApiResult. call() checks its inputs, the access token and the network state, then
 * sends a blocking GET through OkHttp and maps the HTTP status to result codes and messages. On a
 * 200 response with a parsable JSON array it rebuilds the static
 * Exploitation_Activity.controllerLines list, shared with other code, instead of returning the
 * lines. execute() blocks the calling thread until the server answers.
 */
package app.ui;

import android.content.Context;

import com.renrovel.mobile_terminal_4.activities.Exploitation_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.ControllerLines;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

/**
 * Raw Callable, so call() hands back the ApiResult typed as Object and the caller must cast it.
 */
public class LinesFetchTask implements Callable {
    public final ReportLauncher client;
    public final Context context;
    public final AccountSettings session;
    public final String vehicleId;
    public final long timeFrom;
    public final long timeTo;

    public LinesFetchTask(ReportLauncher client, Context context, AccountSettings session, String vehicleId, long timeFrom, long timeTo) {
        this.client = client;
        this.context = context;
        this.session = session;
        this.vehicleId = vehicleId;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
    }

    @Override
    public Object call() {
        ReportLauncher reportLauncher = this.client;
        Context context = this.context;
        AccountSettings accountSettings = this.session;
        String str = this.vehicleId;
        long j = this.timeFrom;
        long j2 = this.timeTo;
        // Throws NullPointerException before any work if no ReportLauncher was given, even though
        // it is not used afterwards.
        Objects.requireNonNull(reportLauncher);
        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();
        // A zero timestamp counts as missing, so a window starting at epoch 0 is rejected with
        // code -100 and no request is sent.
        if (accountSettings == null || str == null || str.isEmpty() || j == 0 || j2 == 0) {
            apiResult.code = -100;
            apiResult.errorMessage = context.getString(R.string.connectionError_colon).concat("(recLP == null || carSN == null || carSN.isEmpty() || timeFrom == 0 || timeTo == 0)");
            Logger2.error("(getLines_GET) ".concat(apiResult.errorMessage), null);
        } else {
            AppUtils instance = AppUtils.InstanceHolder.instance;
            OkHttpClient httpClient = ServerApi.clientConfig;
            ServerApi serverApi = ServerApi.ServerApiHolder.INSTANCE;
            // An empty token skips the network call entirely; the result carries whatever
            // markAccessTokenExpired sets.
            if (accountSettings.accessToken.isEmpty()) {
                serverApi.markAccessTokenExpired(apiResult);
            } else if (instance.updateNetworkState(context, apiResult)) {
                // Millisecond times become whole seconds by integer division, e.g. timeFrom 90500
                // gives start=90, truncating the sub-second part.
                Request requestOkHttp = serverApi.buildRequest(accountSettings, "/api/mobile/exploitation/lines?vehicleId=" + str + "&start=" + (j / 1000) + "&stop=" + (j2 / 1000), accountSettings.accessToken, "application/json").build();
                String str2;
                try {
                    Response response = ((Call) ServerApi.clientConfig.newCall(requestOkHttp)).execute();
                    int i = response.code();
                    apiResult.code = i;
                    // 401 returns at once, so the body is never read.
                    if (i == 401) {
                        serverApi.markAccessTokenExpired(apiResult);
                        return apiResult;
                    }
                    if (i != 200) {
                        // 204 keeps code 204 and sets a no-data message, with body left unset.
                        if (i == 204) {
                            apiResult.errorMessage = context.getString(R.string.noDataToGenerateReport);
                            return apiResult;
                        }
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // For any other non-200 status the raw body text becomes both body and
                            // errorMessage; with no body, only body is set to "" and errorMessage
                            // stays as it was.
                            apiResult.body = apiResult.errorMessage = responseBody.string();
                            return apiResult;
                        }
                        apiResult.body = "";
                        return apiResult;
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        str2 = responseBody.string();
                    } else {
                        str2 = "";
                    }
                    apiResult.body = str2;
                } catch (IOException e) {
                    Logger2.error("(getLines_GET:response.body().string()) ", e);
                    apiResult.body = null;
                    apiResult.errorMessage = context.getString(R.string.connectionError_colon).concat(e.toString());
                    apiResult.code = -5;
                    return apiResult;
                }
                int code = apiResult.code;
                if (code != 200) {
                    Logger2.error("(getLines_GET:resp) ".concat(String.valueOf(code).concat(str2)), null);
                    apiResult.errorMessage = context.getString(R.string.connectionError_colon).concat(String.valueOf(apiResult.code));
                } else {
                    String message;
                    // An empty 200 body is treated as a failure (code -7), not as an empty list.
                    if (str2 != null && !str2.isEmpty()) {
                        JSONArray jSONArray;
                        try {
                            jSONArray = new JSONArray(str2);
                        } catch (JSONException e4) {
                            Logger2.error("(getLines_GET:JSONObject parse) ", e4);
                            jSONArray = null;
                        }
                        if (jSONArray != null) {
                            // The shared list is replaced before parsing, so any earlier lines are
                            // discarded even if every element below is skipped.
                            Exploitation_Activity.controllerLines = new ArrayList<>();
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                JSONObject jSONObject;
                                try {
                                    jSONObject = jSONArray.getJSONObject(i2);
                                } catch (JSONException e5) {
                                    // Elements that are not JSON objects are skipped silently, so
                                    // the list can hold fewer lines than the array has.
                                    continue;
                                }
                                // Missing fields fall back to "" for text and 0 for numbers rather
                                // than rejecting the line.
                                ControllerLines controllerLines = new ControllerLines(instance.getStringOrEmpty(jSONObject, "name"), instance.getStringOrEmpty(jSONObject, "icon"), instance.getIntOrDefaultPrimitive(jSONObject, "duration", 0), instance.getDoubleOrZero(jSONObject, "fuel"), instance.getDoubleOrZero(jSONObject, "distance"));
                                // Lines without a "history" key are still added, with history left
                                // as ControllerLines sets it.
                                if (jSONObject.has("history")) {
                                    JSONArray jSONArray2;
                                    try {
                                        // History is fetched as a string and parsed again, so it
                                        // must be JSON array text once read through
                                        // getStringOrEmpty.
                                        jSONArray2 = new JSONArray(instance.getStringOrEmpty(jSONObject, "history"));
                                    } catch (JSONException e6) {
                                        // a line whose history cannot be parsed is left out
                                        continue;
                                    }
                                    controllerLines.history = new ArrayList<>();
                                    for (int i3 = 0; i3 < jSONArray2.length(); i3++) {
                                        ControllerLines.History history = new ControllerLines.History();
                                        JSONObject historyObject;
                                        try {
                                            historyObject = jSONArray2.getJSONObject(i3);
                                        } catch (JSONException e7) {
                                            // An unreadable history entry is skipped but its line
                                            // is kept.
                                            continue;
                                        }
                                        history.when = instance.getIntOrDefaultPrimitive(historyObject, "when", 0);
                                        history.howLong = instance.getIntOrDefaultPrimitive(historyObject, "howLong", 0);
                                        // The server's x and y map to longitude and latitude
                                        // respectively.
                                        history.lon = instance.getDoubleOrZero(historyObject, "x");
                                        history.lat = instance.getDoubleOrZero(historyObject, "y");
                                        controllerLines.history.add(history);
                                    }
                                }
                                Exploitation_Activity.controllerLines.add(controllerLines);
                            }
                            // Success is reported even when zero lines were added, with
                            // errorMessage cleared to "".
                            apiResult.code = 200;
                            apiResult.errorMessage = "";
                            return apiResult;
                        }
                        message = "(getLines_GET:jObj == null)";
                    } else {
                        message = "(getLines_GET:response.body().string() == null || isEmpty())";
                    }
                    // Body-empty and parse-failure cases both end here with code -7; the message
                    // argument tells them apart in the built text.
                    apiResult.errorMessage = ErrorFactory.create(message, null, context, R.string.connectionError_colon, "(response == null)");
                    apiResult.code = -7;
                }
            }
        }
        return apiResult;
    }
}
