/*
 * Downloads a vehicle's recent track and parking data for a time window ending now, and parses the
 * streamed JSON into a shared RouteData. The constructor only stores collaborators. call()
 * computes the window, calls the server API, clears both lists and refills them token by token.
 * The track list is guarded by trackLock and the parking list by parkingLock, so readers using the
 * same locks never see a section half-filled, though they may see a list empty between clearing
 * and parsing.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import app.ui.AccountSettings;
import app.ui.EventParser;
import app.ui.Logger2;
import app.ui.RouteData;
import app.ui.SettingsHolder;
import app.ui.TrackSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import pl.renrovel.seris_smart_gps.R;

/**
 * Because Callable is raw, call() returns Object; the value it returns is a ServerApi.ApiResult.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RouteFetchTask implements Callable
{
    public final Context context;
    public final Object trackLock;
    public final Object parkingLock;
    public final RouteData routeData;
    public final AccountSettings requestParams;
    public final String carSerialNumber;
    public final ServerApi apiClient;

    public RouteFetchTask(ServerApi apiClient, Context context, AccountSettings requestParams,
                   String carSerialNumber, Object trackLock, Object parkingLock, RouteData routeData)
    {
        this.apiClient = apiClient;
        this.context = context;
        this.requestParams = requestParams;
        this.carSerialNumber = carSerialNumber;
        this.trackLock = trackLock;
        this.parkingLock = parkingLock;
        this.routeData = routeData;

    }

    @Override
    public Object call() {
        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();
        // Times are whole Unix seconds, truncated to int.
        int dateTo = (int) (System.currentTimeMillis() / 1000);
        // start of the range lies (trackLength + 1) half-hours before now
        TrackSettings trackSettings = SettingsHolder.trackSettings;
        int halfHours = trackSettings.trackLength + 1;
        // Example: trackLength 4 gives halfHours 5, so 1*1800 + 2*3600 = 9000 seconds, a window of
        // two and a half hours; the start is also written to trackSettings.parkings_timeFrom as
        // shared state.
        int dateFrom = trackSettings.parkings_timeFrom = dateTo - (halfHours % 2 * 30 * 60 + halfHours / 2 * 60 * 60);
        // Without request parameters or a non-empty serial number, no request is sent and an error
        // result with code -100 is built instead.
        if (requestParams != null && carSerialNumber != null && !carSerialNumber.isEmpty()) {
            apiResult = apiClient.downloadTracksApi(context, apiResult, requestParams, carSerialNumber, dateFrom, dateTo, 1);

            // Any other code leaves both lists untouched and returns the API's own result.
            if (apiResult.code == 200) {
                InputStream stream = (InputStream) apiResult.data.get("RECEIVED_DATA");
                JsonFactory f = new JsonFactory();
                EventParser eventParser = new EventParser(context);
                synchronized (trackLock) {
                    routeData.trackList.clear();
                }
                synchronized (parkingLock) {
                    routeData.parkingList.clear();
                }
                String fieldname;
                JsonToken token;
                try (JsonParser jp = f.createParser(stream)) {
                    // Top-level loop stops at the first END_ARRAY token; a body that is not an
                    // array of objects ends parsing early, at end of input, or with an IOException.
                    while ((token = jp.nextToken()) != JsonToken.END_ARRAY && token != null) {
                        // Tokens with no current name, such as the bare array or object markers,
                        // are passed over.
                        fieldname = jp.getCurrentName();
                        if (fieldname == null)
                            continue;
                        if ("track".equals(fieldname)) {
                            synchronized (trackLock) {
                                // Steps onto START_ARRAY; each following token up to END_ARRAY
                                // begins one track element for parseTrack.
                                jp.nextToken(); // wejście w tablicę track
                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                    // The loop relies on parseTrack leaving the parser on the
                                    // element's last token, so the next nextToken lands on the
                                    // following element or END_ARRAY.
                                    eventParser.parseTrack(jp, routeData.trackList);
                                }
                            }
                            continue;
                        }
                        if ("parking".equals(fieldname)) {
                            synchronized (parkingLock) {
                                jp.nextToken(); // Move to the array start
                                while (jp.nextToken() != JsonToken.END_ARRAY) {
                                    RouteAnimation.PinEventMarker maker = eventParser.parsePinEventMarker(jp, 2);
                                    // Markers whose begin is 0 are parsed but not added.
                                    if (maker.begin != 0) {
                                        routeData.parkingList.add(maker);
                                    }
                                }
                            }
                            continue;
                        }
                        // For any other field, an object or array value is skipped whole, while a
                        // scalar value passes as a single token on the next iteration.
                        if (!"parking".equals(fieldname))
                            jp.skipChildren();
                    }
                }
                catch (IOException e) {
                    // A parse error stops parsing but keeps whatever was already added to the
                    // lists.
                    Logger2.error("(getTracks_GET:JSONObject parse) ", e);
                }

                // Code 200 and an empty message are set even when parsing ended with an
                // IOException.
                apiResult.code = 200;
                apiResult.errorMessage = "";
            }
        }
        else {
            apiResult.code = -100;
            apiResult.errorMessage = context.getString(R.string.connectionError_colon) + "(recLP == null || carSN == null || carSN.isEmpty())";
            Logger2.error("(getTracks_GET) " + apiResult.errorMessage, null);
        }
        return apiResult;
    }
}
