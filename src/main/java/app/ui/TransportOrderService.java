/*
 * Fetches transport orders from the server, either as a status list or as a time-range report, and
 * turns the JSON replies into order lists and maps of profiles or tracks. `loadOrders` checks the
 * network and then hands the work to an `OrdersSyncTask` running on its own thread. The static
 * helpers take the service as their first argument to reach its context, mode, API client and
 * vehicle map. `buildOrdersRows` fills each parsed order with display strings, drivers, vehicles
 * and search text. `setStaticList` and `setStaticMap` copy results into static fields of another
 * class through reflection.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.reports.orders.RouteAnimationApi;
import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public class TransportOrderService {

    /**
     * Volatile because it is read across threads without a lock. Only silent loads consult it:
     * while it is true a silent call returns at once, but a non-silent call still proceeds.
     */
    public volatile boolean loading;
    public final ServerApi apiClient;
    public final Context context;
    /**
     * Maps ids to vehicles. `buildOrdersRows` uses it to resolve trailer, vehicle and per-stage
     * vehicle ids; when it is null that resolution is skipped.
     */
    public final Map<String, Vehicle> filterMap;
    /**
     * Mode 0 selects the status endpoint in `loadTransportOrder`; any other value selects the
     * time-range report endpoint.
     */
    public final int mode;

    public TransportOrderService(Context context, int mode, Map<String, Vehicle> filterMap) {
        OkHttpClient httpClient = ServerApi.httpClient.client;
        // The API client is the shared holder instance, so every service object uses the same
        // client.
        this.apiClient = ServerApi.ServerApiHolder.INSTANCE;
        this.context = context;
        this.filterMap = filterMap;
        this.mode = mode;
    }

    /**
     * Starts an asynchronous load; the time bounds are in milliseconds, and the filters and
     * callback are passed unchanged to the sync task.
     */
    public final void loadOrders(boolean silence, long timeFrom, long timeTo, int filterBy, int filterShows,
                                      Runnable callback) {
        // Skips overlapping background refreshes, while a user-started load always goes through.
        if (silence && loading) return;

        ServerApi.ApiResult result = new ServerApi.ApiResult();
        // When the network is down, `updateNetworkState` fills `result.errorMessage`, and that
        // text becomes the dialog body.
        if (!apiClient.networkUtils.updateNetworkState(context, result)) {
            if (!silence) {
                MessageDialog dialogHelper = new MessageDialog();
                dialogHelper.showSimpleDialog(context, context.getString(R.string.networkNotAvailable),
                        result.errorMessage, context.getString(R.string.close));
            }
            // Offline calls return here without starting the task, so the callback is not run.
            return;
        }

        OrdersSyncTask ordersTask = new OrdersSyncTask(this,
                silence,
                filterShows, timeFrom, timeTo, filterBy, callback
        );
        // Each accepted call starts a new thread.
        new Thread(ordersTask).start();
    }

    /**
     * Builds the endpoint path from the mode and filters, fetches it, and returns the raw result
     * even on failure.
     */
    public static ServerApi.ApiResult loadTransportOrder(TransportOrderService service, boolean silence, long timeFrom,
                                                         long timeTo, int filterBy, int filterShows) {
        String url;
        // In status mode, `filterShows` 4, 8 and 16 map to SAVED, COMPLETED and CANCELED; any
        // other value, for example 2, yields IN_PROGRESS.
        if (service.mode == 0) {
            url = "transport-order?status=" +
                    (filterShows == 4 ? "SAVED" : (
                            filterShows == 8 ? "COMPLETED" :
                                    (filterShows == 16 ? "CANCELED" : "IN_PROGRESS")
                    ))
            ;
        } else {
            // Times are converted from milliseconds to seconds, so `timeFrom` 1700000000000
            // becomes start=1700000000. `filterBy` is matched against string resource ids and
            // falls back to createdDate. `filterShows` 2, 8 and 16 give incompleted, completed and
            // canceled; any other value gives all.
            url = "transport-order/report?start=" +
                    (timeFrom / 1000) +
                    "&stop=" +
                    (timeTo / 1000) +
                    "&filter=" +
                    (filterBy == R.string.plannedStartTime ? "startDate" :
                        (filterBy == R.string.realStartTime ? "start" : "createdDate")
                    ) +
                    "&shows=" +
                    (filterShows == 2 ? "incompleted" : (
                        filterShows == 8 ? "completed" :
                            (filterShows == 16 ? "canceled" : "all")
                    ))
            ;
        }
        // Passes a clone of the session's account settings, plus a second key made by appending
        // "_GET" to the path.
        ServerApi.ApiResult result = service.apiClient.getDataForPath(service.context,
                (AccountSettings) Session.accountSettings.clone(), url, url + "_GET");
        // Failure is reported only when the code is not 200 and no data came back. A non-200 reply
        // that carries data is returned as usable, with no log or dialog.
        if (result.code != 200 && result.data == null) {
            Logger2.error("(api/" + url + ") error: " + result.code, null);
            if (!silence) {
                MessageDialog dialogHelper = new MessageDialog();
                dialogHelper.showSimpleDialog(service.context, service.context.getString(R.string.errorDuringReceivingData),
                        result.errorMessage, service.context.getString(R.string.close));
            }
        }
        return result;
    }

    /**
     * Returns the active profiles keyed by id. It returns null for null or empty input, a parse
     * error, or no active entries; with duplicate ids, the later profile replaces the earlier one.
     */
    public static Map<String, ProfileSettings> parseProfiles(TransportOrderService service, String driversJson) {
        Map<String, ProfileSettings> mapDrivers = null;
        if (driversJson != null && !driversJson.isEmpty()) {
            List<ProfileSettings> fullDrivers;
            try {
                fullDrivers = new Gson().fromJson(driversJson, new TypeToken<List<ProfileSettings>>() {}.getType());
            } catch (JsonParseException e) {
                Logger2.error("(parseDrivers:Gson parse) ", e);
                return mapDrivers;
            }
            mapDrivers = new HashMap<>();
            if (fullDrivers != null && !fullDrivers.isEmpty()) {
                for (ProfileSettings d : fullDrivers) {
                    if (d.isActive())
                        mapDrivers.put(d.getId(), d);
                }
            }
            // An empty map is collapsed to null, so callers only have to test for null.
            if (mapDrivers.isEmpty()) {
                mapDrivers = null;
            }
        }
        return mapDrivers;
    }

    /**
     * Returns the parsed orders, sorted in place. It returns null for null or empty input, a parse
     * error, or a JSON null literal.
     */
    public static List<ReportOrder> parseOrders(TransportOrderService service, String ordersJson, int sortBy,
                                                boolean ascending) {
        List<ReportOrder> mapValues = null;
        if (ordersJson != null && !ordersJson.isEmpty()) {
            List<ReportOrder> parsed;
            try {
                parsed = new Gson().fromJson(ordersJson, new OrderListTypeToken(service).getType());
            } catch (JsonParseException e) {
                Logger2.error("(parseOrders:Gson parse) ", e);
                return mapValues;
            }
            if (parsed != null) {
                OrderComparator comparator;
                // Only the creation-date and real-start-time sort keys reorder the list; any other
                // `sortBy` keeps the server order. `Collections.sort` is stable, so ties keep
                // their order.
                if (sortBy != R.string.creationDate) {
                    if (sortBy == R.string.realStartTime) {
                        comparator = ascending ? OrderComparator.REAL_START_ASCENDING
                                : OrderComparator.REAL_START_DESCENDING;
                        Collections.sort(parsed, comparator);
                    }
                } else {
                    comparator = ascending ? OrderComparator.CREATED_ASCENDING
                            : OrderComparator.CREATED_DESCENDING;
                    Collections.sort(parsed, comparator);
                }
                mapValues = parsed;
            }
        }
        return mapValues;
    }

    /**
     * Indexes tracks by their id. The result is null for empty input, a parse error, or an empty
     * list.
     */
    public static Map<String, Track> parseDriversByKey(TransportOrderService service, String driversJson) {
        Map<String, Track> mapDrivers = null;
        if (driversJson != null && !driversJson.isEmpty()) {
            List<Track> fullDrivers;
            try {
                fullDrivers = new Gson().fromJson(driversJson, new TrackListTypeToken(service).getType());
            } catch (JsonParseException e) {
                Logger2.error("(parseDrivers:Gson parse) ", e);
                return mapDrivers;
            }
            if (fullDrivers != null && !fullDrivers.isEmpty()) {
                // `Collectors.toMap` throws `IllegalStateException` on a repeated id, and that
                // exception is not caught here, so ids in the reply must be unique.
                mapDrivers = fullDrivers.stream().collect(Collectors.toMap(Track::getId, Function.identity()));
            }
        }
        return mapDrivers;
    }

    /**
     * Replaces the contents of a static map field named `paramName` on `cls`.
     */
    public static void setStaticMap(TransportOrderService service, Class cls, Map map, String paramName) {
        try {
            // `getDeclaredField` finds only fields declared on `cls` itself, not inherited ones.
            // Without `setAccessible`, the field must also be accessible from this class or an
            // `IllegalAccessException` is logged.
            Field field = cls.getDeclaredField(paramName);
            Map mapT = (Map) field.get(cls);
            if (mapT == null) {
                mapT = new HashMap();
            }
            // The existing map object is cleared and refilled rather than swapped, so other code
            // holding that same map sees the new contents. A null `map` simply empties it.
            mapT.clear();
            if (map != null) {
                mapT.putAll(map);
            }
            field.set(cls, mapT);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger2.error(new StringBuilder().append("(setActivityValues_putHashMap) class: ").append(cls.getCanonicalName()).toString(), e);
        }
    }

    /**
     * Mutates each order in place, adding display strings, resolved drivers, vehicles and
     * trailers, and search strings. It does nothing when the list is null or `enabled` is false.
     */
    public static void buildOrdersRows(TransportOrderService service, boolean enabled, List<ReportOrder> ordersList,
                                       Map<String, Track> mapDrivers) {
        if (ordersList != null && enabled) {
            // These two builders are reused for every order and reset at the start of each
            // search-string step.
            StringBuilder itemStr = new StringBuilder();
            StringBuilder itemStrLow = new StringBuilder();
            OrderTextFormatter formatter = new OrderTextFormatter(service.context);
            String freightPre = service.context.getString(R.string.freight_colon) + " ";
            String profitPre = service.context.getString(R.string.estimatedProfit_colon) + " ";
            // These two objects are reused across orders as carriers of start and end times for
            // the formatter.
            RouteAnimationApi calcTask = new RouteAnimationApi();
            RouteAnimationApi calcTaskTo = new RouteAnimationApi();
            for (ReportOrder item : ordersList) {
                // If both the name and the order number are non-empty, the label combines them:
                // name "Steel" and number "A12" give "Steel (A12)". Otherwise the bare order
                // number is used.
                item.setOrderNameNo(item.getName() != null && !item.getName().isEmpty()
                        && item.getOrderNo() != null && !item.getOrderNo().isEmpty() ?
                        (item.getName() + " (" + item.getOrderNo() + ")") :
                        item.getOrderNo()
                );

                // Each carrier is collapsed to a single instant, real start in `calcTask` and real
                // end in `calcTaskTo`, so the range text is built from those two points.
                calcTask.setRealTimeFrom(item.getRealTimeFrom());
                calcTask.setRealTimeTo(item.getRealTimeFrom());
                calcTaskTo.setRealTimeFrom(item.getRealTimeTo());
                calcTaskTo.setRealTimeTo(item.getRealTimeTo());
                item.setDateRangeRealStr(formatter.buildPlannedAndRealText(false, false, true, calcTask, calcTaskTo));
                // `calcTask` must be reset to the full real range only after the range text is
                // built, because the time cells read it as from and to.
                calcTask.setRealTimeFrom(item.getRealTimeFrom());
                calcTask.setRealTimeTo(item.getRealTimeTo());
                item.setRealTimeFromStr(formatter.formatTimeCell(false, calcTask, true));
                item.setRealTimeToStr(formatter.formatTimeCell(false, calcTask, false));
                // The planned range runs from the first stage to the last one. With a single stage
                // the end is null, and with no stages the planned strings stay unset.
                if (item.getStages() != null && item.getStages().size() > 0) {
                    RouteAnimationApi waypointTo = null;
                    if (item.getStages().size() > 1) {
                        waypointTo = item.getStages().get(item.getStages().size() - 1);
                    }
                    item.setDateRangePlannedStr(formatter.buildPlannedAndRealText(true, true, false, item.getStages().get(0), waypointTo));
                    item.setPlannedTimeFromStr(formatter.formatTimeCell(true, item.getStages().get(0), true));
                }
                // A missing freight is shown as the label followed by an em dash.
                item.setFreightStr(item.getFreight() != null ?
                        (freightPre + service.formatAmount(item.getFreight())) :
                        (freightPre + "\u2014")
                );
                // The estimated-profit text is formatted from the route settings' route income.
                item.setRouteIncomeStr(item.getRouteSettings() != null && item.getRouteSettings().getRouteIncome() != null ?
                        (profitPre + service.formatAmount(item.getRouteSettings().getRouteIncome())) :
                        (profitPre + "\u2014")
                );
                // Drivers are resolved from `mapDrivers` for the order and for each stage. An id
                // that is missing from the map leaves any existing driver untouched.
                if (mapDrivers != null) {
                    if (item.getCurrentDriverId() != null && mapDrivers.containsKey(item.getCurrentDriverId())) {
                        item.setDriver(mapDrivers.get(item.getCurrentDriverId()));
                    }
                    if (item.getStages() != null) {
                        for (RouteAnimationApi waypoint : item.getStages()) {
                            if (waypoint.getDriverId() != null && mapDrivers.containsKey(waypoint.getDriverId())) {
                                waypoint.setDriver(mapDrivers.get(waypoint.getDriverId()));
                            }
                        }
                    }
                }
                // Trailer, vehicle and stage vehicles are all looked up in the same id map.
                if (service.filterMap != null) {
                    if (item.getCurrentTrailerId() != null && service.filterMap.containsKey(item.getCurrentTrailerId())) {
                        item.setTrailer(service.filterMap.get(item.getCurrentTrailerId()));
                    }
                    if (item.getCurrentVehicleId() != null && service.filterMap.containsKey(item.getCurrentVehicleId())) {
                        item.setVehicle(service.filterMap.get(item.getCurrentVehicleId()));
                    }
                    if (item.getStages() != null) {
                        for (RouteAnimationApi waypoint : item.getStages()) {
                            if (waypoint.getVehicleId() != null && service.filterMap.containsKey(waypoint.getVehicleId())) {
                                waypoint.setVehicle(service.filterMap.get(waypoint.getVehicleId()));
                            }
                        }
                    }
                }
                // Both search strings are concatenated without separators and then lowercased.
                // `itemStrLow` takes the label, the first and last stages' start names, the
                // vehicle name and the driver id. `itemStr` takes the label, the freight and
                // income texts, the finish names, the vehicle name and the driver id.
                itemStr.setLength(0); //reset
                itemStrLow.setLength(0); //reset
                itemStrLow.append(item.getOrderNameNo());
                itemStr.append(item.getOrderNameNo());
                itemStr.append(item.getFreightStr());
                itemStr.append(item.getRouteIncomeStr());
                if (item.getStages() != null && item.getStages().size() > 0) {
                    RouteAnimationApi waypoint = item.getStages().get(0);
                    if (waypoint.getAddress() != null) {
                        itemStrLow.append(waypoint.getAddress().getStartName());
                        itemStr.append(waypoint.getAddress().getFinishName());
                    }
                    if (item.getStages().size() > 1) {
                        waypoint = item.getStages().get(item.getStages().size() - 1);
                        if (waypoint.getAddress() != null) {
                            itemStrLow.append(waypoint.getAddress().getStartName());
                            itemStr.append(waypoint.getAddress().getFinishName());
                        }
                    }
                }
                if (item.getVehicle() != null) {
                    itemStrLow.append(item.getVehicle().name);
                    itemStr.append(item.getVehicle().name);
                }
                if (item.getDriver() != null) {
                    itemStrLow.append(item.getDriver().getId());
                    itemStr.append(item.getDriver().getId());
                }
                // The "Normal" search string is filled from `itemStrLow` and the "Small" one from
                // `itemStr`.
                item.setSearchStringAllNormal(itemStrLow.toString().toLowerCase());
                item.setSearchStringAllSmall(itemStr.toString().toLowerCase());
            }
        }
    }

    /**
     * Does the same for a static list field as `setStaticMap` does for a map: the existing list is
     * cleared and refilled in place, a null `list` empties it, and errors are logged, not thrown.
     */
    public static void setStaticList(TransportOrderService service, Class cls, List list, String paramName) {
        try {
            Field field = cls.getDeclaredField(paramName);
            List listT = (List) field.get(cls);
            if (listT == null) {
                listT = new ArrayList();
            }
            listT.clear();
            if (list != null) {
                listT.addAll(list);
            }
            field.set(cls, listT);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger2.error(new StringBuilder().append("(setActivityValues_listAdd) class: ").append(cls.getCanonicalName()).toString(), e);
        }
    }

    /**
     * Formats with up to four decimals and no grouping, using US symbols so the separator is
     * always a dot. For example 12.345678 becomes "12.3457" and 1500 becomes "1500". The currency
     * symbol is appended when a currency is set. `value` must be non-null; `buildOrdersRows`
     * checks for null before calling.
     */
    public final String formatAmount(Amount value) {
        String result = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US)).format(value.amount);
        if (value.currency != null) {
            result += " " + value.currency.getSymbol();
        }

        return result;
    }
}
