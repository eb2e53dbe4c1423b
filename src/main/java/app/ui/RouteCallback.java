/*
 * Loads a vehicle's recorded route for a time window and turns the server's JSON reply into the
 * route and pin-marker lists that RouteAnimationMap_Activity reads from its static fields. call
 * checks its inputs, downloads through ServerApi, and streams the JSON with Jackson. Each
 * recognised array field is handed element by element to an EventParser, with a running event
 * count, a track count and a page index passed from one call to the next. Before parsing, two
 * local broadcasts tell a busy indicator to switch to progress mode and show a processing message.
 * The result is a ServerApi.ApiResult: -100 for rejected input, the download result when its code
 * is not 200, and otherwise code 200.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import pl.renrovel.seris_smart_gps.R;

public class RouteCallback implements Callable {
    public final RouteAnimationLoader recLP;
    public final Context context;
    public final AccountSettings responseHolder;
    public final String carSN;
    /**
     * timeFrom and timeTo are in milliseconds, since call divides both by 1000 before the
     * download; a value of 0 counts as missing.
     */
    public final long timeFrom;
    public final long timeTo;

    public RouteCallback(RouteAnimationLoader recLP, final Context context, final AccountSettings responseHolder, final String carSN, final long timeFrom, final long timeTo) {
        this.recLP = recLP;
        this.context = context;
        this.responseHolder = responseHolder;
        this.carSN = carSN;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
    }

    @Override
    public Object call() {
        int loadTestMode = 4;
        Objects.requireNonNull(recLP);
        ServerApi.ApiResult ret = new ServerApi.ApiResult();

        // Any missing input returns at once with code -100 and makes no network request.
        if (responseHolder == null || carSN == null || carSN.isEmpty() || timeFrom == 0 || timeTo == 0) {
            ret.code = -100;
            ret.errorMessage = context.getString(R.string.connectionError_colon)
                    .concat("(recLP == null || carSN == null || carSN.isEmpty() || timeFrom == 0 || timeTo == 0)");
            Logger2.error("(getTracks_GET) ".concat(ret.errorMessage), null);
            return ret;
        }

        OkHttpClient httpClient = ServerApi.httpClient.client;
        // The window is sent in whole seconds: a timeFrom of 1700000123456 ms becomes 1700000123.
        ret = ServerApi.ServerApiHolder.INSTANCE.downloadTracksApi(context, ret, responseHolder, carSN, timeFrom / 1000, timeTo / 1000, loadTestMode);

        // Results with any other code, including download failures, are returned unchanged.
        if (ret.code == 200) {
            long s1 = System.currentTimeMillis();
            // The response body is read as a stream stored under "RECEIVED_DATA", so the JSON is
            // parsed without first loading it into one string.
            InputStream is = (InputStream) ret.data.get("RECEIVED_DATA");
            JsonFactory f = new JsonFactory();
            // Both static lists are replaced before parsing, so the previous route is dropped even
            // if parsing later fails part way.
            RouteAnimationMap_Activity.routeEvents = new ArrayList<>();
            RouteAnimationMap_Activity.pinEventMarkers = new ArrayList<>();
            String.valueOf(System.currentTimeMillis() - s1);

            // switch the busy indicator to progress mode
            if (context != null
                    && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                // Switches the indicator to progress mode (mode 1) with a maximum of 100.
                Intent intent = new Intent("BUSY_OFF_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE", "busymode");
                bundle.putInt("mode", 1);
                bundle.putFloat("valuemax", 100f);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            String message = context.getString(R.string.processingData_dotDotDot);
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                // Changes the indicator's text to the processing message.
                Intent intent = new Intent("BUSY_OFF_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE", "busychangemsg");
                bundle.putString("MSG", message);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            EventParser ep = new EventParser(context);
            // trackCount keeps its default of 1 when no "totalElements" field has been read before
            // the arrays.
            int trackCount = 1;
            int marksCount = 0;
            // pageIndex is returned by every parse call and fed into the next one, so it carries
            // across all the arrays in reading order.
            int pageIndex = 0;

            try (JsonParser parser = f.createParser(is)) {
                // Проходимся по токенам до конца
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    String fieldName = parser.getCurrentName();
                    // Tokens that have no current name, such as an opening brace or bracket, are
                    // skipped.
                    if (fieldName == null) continue;

                    switch (fieldName) {
                        case "totalElements": {
                            parser.nextToken(); // читаем новое значение токена
                            int tc = parser.getIntValue(); // читаем значение токена как число
                            // Totals above 100 are divided by 100 and zero becomes 1: 250 gives 2,
                            // 100 stays 100, 0 gives 1.
                            if (tc > 100) tc /= 100;
                            if (tc == 0) tc = 1;
                            trackCount = tc;
                            break;
                        }
                        case "track": {
                            parser.nextToken(); // читаем новое значение токена там должен быть [
                            // marksCount rises by one per element over all arrays together, so
                            // every event gets a running position in the order it was read.
                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                pageIndex = ep.parseEvent(parser, RouteAnimationMap_Activity.routeEvents, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'
                            break;
                        }
                        case "stop": {
                            parser.nextToken(); // читаем новое значение токена

                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                // Each pin array passes its own kind number: 1 here, 2 for
                                // parking, 4 for refueling, 3 for lossess, 6 for adBlueRefueling
                                // and 5 for adBlueLosses.
                                pageIndex = ep.parsePinEvents(parser, RouteAnimationMap_Activity.pinEventMarkers, 1, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'

                            break;
                        }
                        case "parking": {
                            parser.nextToken(); // читаем новое значение токена

                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                pageIndex = ep.parsePinEvents(parser, RouteAnimationMap_Activity.pinEventMarkers, 2, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'

                            break;
                        }
                        case "refueling": {
                            parser.nextToken(); // читаем новое значение токена

                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                pageIndex = ep.parsePinEvents(parser, RouteAnimationMap_Activity.pinEventMarkers, 4, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'

                            break;
                        }
                        case "lossess": {
                            parser.nextToken(); // читаем новое значение токена

                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                pageIndex = ep.parsePinEvents(parser, RouteAnimationMap_Activity.pinEventMarkers, 3, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'

                            break;
                        }
                        case "adBlueRefueling": {
                            parser.nextToken(); // читаем новое значение токена

                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                pageIndex = ep.parsePinEvents(parser, RouteAnimationMap_Activity.pinEventMarkers, 6, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'

                            break;
                        }
                        case "adBlueLosses": {
                            parser.nextToken(); // читаем новое значение токена

                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                pageIndex = ep.parsePinEvents(parser, RouteAnimationMap_Activity.pinEventMarkers, 5, marksCount, trackCount, pageIndex);
                                marksCount++;
                            } // here if ']'

                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // A parse error is only logged; whatever was added to the lists before the error
                // stays in them.
                Logger2.error("(getTracks_GET:JSONObject parse) ", e);
            }
            String.valueOf(System.currentTimeMillis() - s1);

            // Once the download succeeded, the result reports 200 with an empty message whether or
            // not parsing finished.
            ret.code = 200;
            ret.errorMessage = "";
        }

        return ret;
    }
}
