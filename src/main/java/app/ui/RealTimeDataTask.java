package app.ui;

import android.content.Context;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.Car;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

/**
 * Fetches the real-time vehicle list, parses each entry into a Car.Events keyed by vehicleId, and
 * attaches those events to the matching Vehicle objects from carsList. Every outcome is reported
 * through the returned ApiResult, so call() never throws on network or parse failures.
 */
public final class RealTimeDataTask implements Callable {
    /**
     * Client whose request builder, HTTP client, network check, token-expiry handling and JSON
     * field readers are all used by call().
     */
    public final ServerApi serverApi;
    public final Context context;
    public final AccountSettings accountSettings;
    /**
     * Elements are read as Vehicle objects. Each matched Vehicle gets its carEvent replaced in
     * place.
     */
    public final List carsList;
    /**
     * Shared with other code: after a successful parse its contents are replaced, under a lock on
     * this set, with the icon ids collected from the response.
     */
    public final TreeSet carIcons;
    public final TreeSet carTags;
    /**
     * Looked up by first-driver account id. It is not part of the null check in call(), and a null
     * map just leaves no driver linked.
     */
    public final Map accounts;

    @Override
    public final java.lang.Object call() {
        ServerApi api = this.serverApi;
        Context context = this.context;
        AccountSettings accountSettings = this.accountSettings;
        List list = this.carsList;
        TreeSet treeSet = this.carIcons;
        TreeSet treeSet2 = this.carTags;
        Map map = this.accounts;

        // Fallback for a battery status that is missing, empty or not one of the five known names.
        CarMarker_helper.BatteryStatus batteryStatus = CarMarker_helper.BatteryStatus.NA;
        // One result object carries the outcome of every path below, so callers check code,
        // errorMessage, body and data instead of catching exceptions.
        ServerApi.ApiResult result = new ServerApi.ApiResult();

        // Precondition failure is reported as code -100 before any network work. Context is used
        // here to build the message, so it must be non-null even on this path.
        if (accountSettings == null || list == null || treeSet == null || treeSet2 == null) {
            result.code = -100;
            String errorMessage = context.getString(R.string.connectionError_colon)
                    + "(recLP == null || mapCarsList == null || carIcons == null || carTags == null)";
            result.errorMessage = errorMessage;
            Logger2.error("(getRealTimeDataEvents_GET) " + errorMessage, null);
            return result;
        }

        // An empty token sends no request: the api's token-expired handling fills the result, and
        // it is returned as is.
        if (accountSettings.accessToken.isEmpty()) {
            api.markAccessTokenExpired(result);
            return result;
        }

        AppUtils networkUtils = api.networkUtils;
        // When the network check reports false, the result is returned as that call left it.
        if (!networkUtils.updateNetworkState(context, result)) {
            return result;
        }

        // Authenticated GET on the real-time vehicles path, built from the account settings and
        // the current token.
        Request request = api.buildRequest(accountSettings, "/api/mobile/rtvehicles", accountSettings.accessToken, "application/json").build();
        int httpResultCode = 0;
        String responseJson = "";
        // The blocking execute and the body read share one try, so a failure in either gives code
        // -5, a null body and a connection-error message.
        try {
            OkHttpClient client = api.getClient();
            Call call = client.newCall(request);
            okhttp3.Response response = call.execute();
            httpResultCode = response.code();
            result.code = httpResultCode;
            // With no body, responseJson stays "" and the empty-body check below reports code -7.
            if (response.body() != null) {
                responseJson = response.body().string();
            }
            result.body = responseJson;
        } catch (IOException e) {
            Logger2.error("(getRealTimeDataEvents_GET:response.body().string()) ", e);
            result.body = null;
            result.errorMessage = context.getString(R.string.connectionError_colon) + e.toString();
            result.code = -5;
            return result;
        }

        int responseCode = result.code;
        // 401 is handled like an empty token, so both lead to the same token-expired state.
        if (responseCode == 401) {
            api.markAccessTokenExpired(result);
            return result;
        }
        // Any other non-200 code becomes "connection error" plus the code. For example, 503 gives
        // that prefix followed by 503. A 500 is instead reported as "accountBlocked" in both
        // errorMessage and body.
        if (responseCode != 200) {
            String errorMsg = responseCode + responseJson;
            Logger2.error("(getRealTimeDataEvents_GET:resp) " + errorMsg, null);
            result.errorMessage = context.getString(R.string.connectionError_colon) + result.code;
            if (result.code == 500) {
                result.errorMessage = "accountBlocked";
                result.body = "accountBlocked";
            }
            return result;
        }
        // A 200 with an empty body counts as a failed response, code -7.
        if (responseJson == null || responseJson.isEmpty()) {
            result.errorMessage = ErrorFactory.create(
                    "(getRealTimeDataEvents_GET:response.body().string() == null || isEmpty())",
                    null, context, R.string.connectionError_colon, "(response == null)");
            result.code = -7;
            return result;
        }

        // A body that is not a JSON array is logged and gets the same -7 as an empty body.
        JSONArray json;
        try {
            json = new JSONArray(responseJson);
        } catch (JSONException e) {
            Logger2.error("(getRealTimeDataEvents_GET:JSONObject parse) ", e);
            json = null;
        }
        if (json == null) {
            result.errorMessage = ErrorFactory.create("(getRealTimeDataEvents_GET:jArr == null)", null, context, R.string.connectionError_colon, "(response == null)");
            result.code = -7;
            return result;
        }

        // Events are keyed by vehicleId. Icons and tags go into local sets first, so the shared
        // sets change only once the whole array has been read.
        Map<String, Car.Events> mapCarEvents = new HashMap<>();
        TreeSet localCarIcons = new TreeSet();
        TreeSet localCarTags = new TreeSet();

        // Each element has its own try. A JSONException anywhere in an entry drops just that
        // vehicle, and the other entries are still kept.
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject car = json.getJSONObject(i);
                Car.Events carEvent = new Car.Events();
                carEvent.vehicleId = api.networkUtils.getStringOrEmpty(car, "vehicleId");

                // The position counts as valid only when both x and y are present. x is stored as
                // longitude and y as latitude either way.
                boolean hasX = car.has("x");
                boolean hasY = car.has("y");
                if (hasX && hasY) {
                    carEvent.isPositionCorrect = true;
                }
                carEvent.lon = api.networkUtils.getDoubleOrZero(car, "x");
                carEvent.lat = api.networkUtils.getDoubleOrZero(car, "y");
                carEvent.speed = api.networkUtils.clampNonNegative(api.networkUtils.getIntOrDefaultPrimitive(car, "speed", 0));
                // A missing angle or battery level becomes -1. Present values are rounded half up,
                // so 89.6 gives 90 and 89.4 gives 89.
                carEvent.angle = (int) Math.round(api.networkUtils.getDoubleOrDefault(car, "angle", -1.0));
                carEvent.batteryLevel = (int) Math.round(api.networkUtils.getDoubleOrDefault(car, "batteryLevel", -1.0));
                String batteryStatusJson = api.networkUtils.getStringOrNull(car, "batteryStatus", null);
                if (batteryStatusJson != null && !batteryStatusJson.isEmpty()) {
                    switch (batteryStatusJson) {
                        case "CHARGING":
                            carEvent.batteryStatus = CarMarker_helper.BatteryStatus.CHARGING;
                            break;
                        case "DISCHARGING":
                            carEvent.batteryStatus = CarMarker_helper.BatteryStatus.DISCHARGING;
                            break;
                        case "NOT_CHARGING":
                            carEvent.batteryStatus = CarMarker_helper.BatteryStatus.NOT_CHARGING;
                            break;
                        case "FULL":
                            carEvent.batteryStatus = CarMarker_helper.BatteryStatus.FULL;
                            break;
                        case "UNKNOWN":
                            carEvent.batteryStatus = CarMarker_helper.BatteryStatus.UNKNOWN;
                            break;
                        default:
                            carEvent.batteryStatus = batteryStatus;
                            break;
                    }
                } else {
                    carEvent.batteryStatus = batteryStatus;
                }
                String status = api.networkUtils.getStringOrEmpty(car, "status");
                // Any status other than the four known names, including an empty one, gives
                // noData.
                switch (status) {
                    case "STANDING":
                        carEvent.drivingStatus = CarMarker_helper.DrivingStatus.standing;
                        break;
                    case "STOPPING":
                        carEvent.drivingStatus = CarMarker_helper.DrivingStatus.stopping;
                        break;
                    case "DRIVING":
                        carEvent.drivingStatus = CarMarker_helper.DrivingStatus.driving;
                        break;
                    case "TOWING_OR_FRAUD":
                        carEvent.drivingStatus = CarMarker_helper.DrivingStatus.towingOrFraud;
                        break;
                    default:
                        carEvent.drivingStatus = CarMarker_helper.DrivingStatus.noData;
                        break;
                }
                String status2 = api.networkUtils.getStringOrEmpty(car, "status2");
                // Any unrecognised or absent status2 is treated as DEAD.
                switch (status2) {
                    case "ALIVE":
                        carEvent.deviceStatus = CarMarker_helper.DeviceStatus.ALIVE;
                        break;
                    case "WOUNDED":
                        carEvent.deviceStatus = CarMarker_helper.DeviceStatus.WOUNDED;
                        break;
                    case "DYING":
                        carEvent.deviceStatus = CarMarker_helper.DeviceStatus.DYING;
                        break;
                    default:
                        carEvent.deviceStatus = CarMarker_helper.DeviceStatus.DEAD;
                        break;
                }
                carEvent.fuel = api.networkUtils.clampNonNegativeDouble(api.networkUtils.getDoubleOrZero(car, "fuelLevel"));
                carEvent.engineRPM = api.networkUtils.clampNonNegative(api.networkUtils.getIntOrDefaultPrimitive(car, "rpm", 0));
                carEvent.distance = api.networkUtils.clampNonNegative(api.networkUtils.getIntOrDefaultPrimitive(car, "distance", 0));
                int sattCount = api.networkUtils.clampNonNegative(api.networkUtils.getIntOrDefaultPrimitive(car, "gpsSatellitesCount", 0));
                carEvent.busLine.satellites = sattCount;
                // A lastUpdate of 0 counts as missing and falls back to "when". So lastUpdate 0
                // with when 1500 stores 1500, and if both are 0 the result is 0.
                carEvent.lastGpsSync = api.networkUtils.getIntOrDefaultPrimitive(car, "lastUpdate", 0);
                if (carEvent.lastGpsSync == 0) {
                    carEvent.lastGpsSync = api.networkUtils.getIntOrDefaultPrimitive(car, "when", 0);
                }
                carEvent.powerSourceVoltage = api.networkUtils.getDoubleOrZero(car, "powerSourceVoltage");
                // Each optional sensor sets its "exists" flag only when its key is present. This
                // keeps a real reading of 0.0 apart from an absent sensor.
                if (car.has("adBlueLevel")) {
                    carEvent.busLine.ADBlueEx = true;
                    carEvent.busLine.ADBlue = api.networkUtils.clampNonNegativeDouble(api.networkUtils.getDoubleOrDefault(car, "adBlueLevel", 0.0));
                }
                if (car.has("dallasTemperature1")) {
                    carEvent.busLine.tempExists = true;
                    carEvent.busLine.temp = api.networkUtils.getDoubleOrDefault(car, "dallasTemperature1", 0.0);
                }
                if (car.has("dallasTemperature2")) {
                    carEvent.busLine.temp2Exists = true;
                    carEvent.busLine.temp2 = api.networkUtils.getDoubleOrDefault(car, "dallasTemperature2", 0.0);
                }
                if (car.has("dallasTemperature3")) {
                    carEvent.busLine.temp3Exists = true;
                    carEvent.busLine.temp3 = api.networkUtils.getDoubleOrDefault(car, "dallasTemperature3", 0.0);
                }
                if (car.has("dallasTemperature4")) {
                    carEvent.busLine.temp4Exists = true;
                    carEvent.busLine.temp4 = api.networkUtils.getDoubleOrDefault(car, "dallasTemperature4", 0.0);
                }
                if (car.has("dallasTemperature5")) {
                    carEvent.busLine.temp5Exists = true;
                    carEvent.busLine.temp5 = api.networkUtils.getDoubleOrDefault(car, "dallasTemperature5", 0.0);
                }
                if (car.has("dallasTemperature6")) {
                    carEvent.busLine.temp6Exists = true;
                    carEvent.busLine.temp6 = api.networkUtils.getDoubleOrDefault(car, "dallasTemperature6", 0.0);
                }
                carEvent.hasTachograph = api.networkUtils.getBooleanOrDefault(car, "hasTachograph", false);
                // Default null, so an absent weight stays null instead of becoming 0.
                carEvent.totalWeight = api.networkUtils.getIntegerOrDefault(car, "totalWeight", null);
                // Driver ids are assigned only when their keys exist. Otherwise the fields keep
                // whatever Car.Events starts with.
                if (car.has("firstDriver_Id")) {
                    carEvent.firstDriverId = api.networkUtils.getStringOrEmpty(car, "firstDriver_Id");
                }
                if (car.has("secondDriver_Id")) {
                    carEvent.secondDriverId = api.networkUtils.getStringOrEmpty(car, "secondDriver_Id");
                }
                // Only the first account id is kept, read as text. An empty array throws and drops
                // the whole vehicle.
                if (car.has("firstDriver_AccountIds")) {
                    carEvent.firstDriverAccountId = car.getJSONArray("firstDriver_AccountIds").getString(
                            0);
                }

                // An AttachedDevice is created only when at least one of the three ids is present.
                // Those ids are resolved to Vehicle objects after all events are parsed.
                String attachedId = api.networkUtils.getStringOrNull(car, "attachedId", null);
                String mobileDevId = api.networkUtils.getStringOrNull(car, "mobileDeviceId", null);
                String hostVehicleId = api.networkUtils.getStringOrNull(car, "hostVehicleId", null);
                if (attachedId != null || mobileDevId != null || hostVehicleId != null) {
                    carEvent.attachetDevice = new AttachedDevice();
                    carEvent.attachetDevice.attachedId = attachedId;
                    carEvent.attachetDevice.mobileDeviceId = mobileDevId;
                    carEvent.attachetDevice.hostVehicleId = hostVehicleId;
                }

                if (car.has("icons")) {
                    // The icons value is read as text and parsed again as an array. If that parse
                    // fails, the outer catch drops the vehicle, while a single bad icon entry is
                    // only logged and skipped.
                    JSONArray array = new JSONArray(car.getString("icons"));
                    // An empty icon array leaves lineIcons unset rather than holding an empty
                    // list.
                    if (array.length() > 0) {
                        carEvent.lineIcons = new ArrayList();
                        for (int f = 0; f < array.length(); f++) {
                            try {
                                JSONObject iconObj = array.getJSONObject(f);
                                IconInfo2 iconInfo = new IconInfo2();
                                iconInfo.icon = api.networkUtils.getStringOrEmpty(iconObj, "icon");
                                iconInfo.description = api.networkUtils.getStringOrEmpty(iconObj, "description");
                                carEvent.lineIcons.add(iconInfo);
                            } catch (JSONException e) {
                                Logger2.error("(getRealTimeDataEvents_GET:JSONObject parse) ", e);
                            }
                        }
                    }
                }

                if (car.has("vehicleDisplayDefinition")) {
                    // The display definition is read as text and parsed again as an object, with
                    // the same whole-vehicle drop on failure. An iconDefinition is created
                    // whenever the key exists, even if the object is empty.
                    JSONObject vehicleDisplayDefinition = new JSONObject(car.getString("vehicleDisplayDefinition"));
                    carEvent.iconDefinition = new IconInfo();
                    // A displayed icon stores its iconId, and only a non-empty id goes into the
                    // shared icon set. Otherwise the vehicle number is kept for display instead.
                    if (api.networkUtils.getBooleanOrDefault(vehicleDisplayDefinition, "iconDisplayed", false)) {
                        carEvent.iconDefinition.iconDisplayed = true;
                        carEvent.iconDefinition.iconId = api.networkUtils.getStringOrEmpty(vehicleDisplayDefinition, "iconId");
                        if (!carEvent.iconDefinition.iconId.isEmpty()) {
                            localCarIcons.add(carEvent.iconDefinition.iconId);
                        }
                    } else {
                        carEvent.iconDefinition.number = api.networkUtils.getStringOrEmpty(vehicleDisplayDefinition, "number");
                    }
                }

                if (car.has("tags")) {
                    // optJSONArray yields null when the value is not an array, and then the tags
                    // are skipped without dropping the vehicle.
                    JSONArray tagsArray = car.optJSONArray("tags");
                    if (null != tagsArray && tagsArray.length() > 0) {
                        carEvent.tags = new ArrayList();
                        for (int f = 0; f < tagsArray.length(); f++) {
                            try {
                                String tag = tagsArray.getString(f);
                                carEvent.tags.add(tag);
                                localCarTags.add(tag);
                            } catch (JSONException e) {
                                Logger2.error("(getRealTimeDataEvents_GET:JSONArray tags parse) ", e);
                            }
                        }
                    }
                }

                // If two entries share a vehicleId, the later one replaces the earlier.
                mapCarEvents.put(carEvent.vehicleId, carEvent);
            } catch (JSONException e) {
                Logger2.error("(getRealTimeDataEvents_GET:JSONObject parse) ", e);
            }
        }

        // This is reached only after a successful fetch and parse, so failed calls leave the
        // previous icons and tags in place. Clear and addAll run under one lock on each set, so
        // code locking the same set never sees it half filled.
        synchronized (treeSet) {
            treeSet.clear();
            treeSet.addAll(localCarIcons);
        }
        synchronized (treeSet2) {
            treeSet2.clear();
            treeSet2.addAll(localCarTags);
        }
        boolean result_rtDEvents = false;
        // Vehicles with a null or empty id are left out of this map. For duplicate ids the last
        // vehicle in the list wins.
        Map mapCarsList2 = new HashMap();
        Iterator<Vehicle> iterator2 = list.iterator();
        while (iterator2.hasNext()) {
            Vehicle carInfo2 = iterator2.next();
            if (carInfo2.id != null && !carInfo2.id.isEmpty()) {
                mapCarsList2.put(carInfo2.id, carInfo2);
            }
        }
        // With no usable vehicle ids, the call still reports received data, together with the
        // empty map.
        if (mapCarsList2.isEmpty()) {
            result_rtDEvents = true;
        } else {
            // Events whose vehicleId matches no vehicle are discarded. Vehicles without an event
            // in this response keep their previous carEvent.
            for (Map.Entry<String, Car.Events> entry : mapCarEvents.entrySet()) {
                Car.Events delta = entry.getValue();
                Vehicle carInfo4 = (Vehicle) mapCarsList2.get(delta.vehicleId);
                if (carInfo4 != null) {
                    // Mobile-device vehicles never keep an icon definition from the response.
                    if (carInfo4.classification == CarMarker_helper.Classification.mobileDevice) {
                        delta.iconDefinition = null;
                    }
                    carInfo4.carEvent = delta;
                    if (delta.attachetDevice != null) {
                        String str = delta.attachetDevice.attachedId;
                        if (str != null) {
                            // Stays null when the attached id names no vehicle in the list.
                            delta.attachetDevice.attachedIdObject = (Vehicle) mapCarsList2.get(str);
                        }
                        String str2 = delta.attachetDevice.mobileDeviceId;
                        if (str2 != null) {
                            // The attached mobile device is resolved to its Vehicle, which then
                            // gets its own event from this response. That event links the account
                            // found by its first driver account id.
                            delta.attachetDevice.attachedMobileObject = (Vehicle) mapCarsList2.get(str2);
                            Account driver = null;
                            if (delta.attachetDevice != null
                                    && delta.attachetDevice.attachedMobileObject != null) {
                                delta.attachetDevice.attachedMobileObject.carEvent = mapCarEvents.get(
                                        delta.attachetDevice.attachedMobileObject.id);
                                if (delta.attachetDevice.attachedMobileObject.carEvent != null) {
                                    // With no accounts (an owner without drivers) the map is null and no driver is linked.
                                    driver = map == null ? null : (Account) map.get(delta.attachetDevice.attachedMobileObject.carEvent.firstDriverAccountId);
                                    delta.attachetDevice.attachedMobileObject.carEvent.account = driver;
                                    // A driver whose license status is 2 is tied to the host
                                    // vehicle carInfo4, not to the mobile device.
                                    if (driver != null
                                            && driver.getLicense() != null
                                            && driver.getLicense().getStatus() == 2) {
                                        driver.setVehicle(carInfo4);
                                    }
                                }
                            }
                            // The host event gets the same driver. It is null when the mobile
                            // vehicle, its event or the account is missing.
                            delta.account = driver;
                        }
                        String str3 = delta.attachetDevice.hostVehicleId;
                        if (str3 != null) {
                            // Stays null when the host id names no vehicle in the list.
                            delta.attachetDevice.hostVehicleObject = (Vehicle) mapCarsList2.get(str3);
                        }
                    }
                    // Set once at least one event matched a vehicle, so data is returned only when
                    // something was applied.
                    result_rtDEvents = true;
                }
            }
        }
        // Success is recorded whether or not any event matched. When nothing matched and the
        // vehicle map was non-empty, no data map is assigned here.
        result.code = 200;
        result.errorMessage = "";
        if (result_rtDEvents) {
            result.data = new HashMap<>();
            result.data.put("RECEIVED_DATA", Boolean.TRUE);
            // Holds the id-to-Vehicle map, with the Vehicle objects from carsList that now carry
            // the new events.
            result.data.put("RECEIVED_DATA2", mapCarsList2);
        }
        return result;
    }

    /**
     * Stores the given references without checking them. Null checks on the settings, list and
     * sets happen in call().
     */
    public RealTimeDataTask(ServerApi serverApi, Context context, AccountSettings accountSettings, List list, TreeSet treeSet, TreeSet treeSet2, Map map) {
        this.serverApi = serverApi;
        this.context = context;
        this.accountSettings = accountSettings;
        this.carsList = list;
        this.carIcons = treeSet;
        this.carTags = treeSet2;
        this.accounts = map;
    }
}
