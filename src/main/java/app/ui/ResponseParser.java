/*
 * Turns backend responses into app model objects: drivers, remembered accounts, the account
 * licence with its report date range, translation maps and the vehicle list. Driver fields are
 * read through AppUtils getters that supply defaults. Accounts and the licence are built by Gson,
 * and translations and vehicles by walking org.json trees. Malformed input is logged through
 * Logger2 and reported as a null result or false, not as an exception. The Context is used only
 * during vehicle parsing, to fetch the fallback text for unnamed temperature sensors.
 */
package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper.Classification;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

/**
 * Parses the backend's JSON responses into the application's model objects.
 */
public class ResponseParser {

    /**
     * Used only by parseVehicles to resolve R.string.noDescription. parseDriver is static and does
     * not touch it.
     */
    public final Context context;

    public ResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Reads a driver entry from a JSON object into a {@link Driver}.
     */
    public static Driver parseDriver(AppUtils appUtils, JSONObject jsonObject) {
        Driver driverInfo = new Driver();
        driverInfo.firstName = appUtils.getStringOrEmpty(jsonObject, "firstName");
        driverInfo.lastName = appUtils.getStringOrEmpty(jsonObject, "lastName");
        // Only startWorkingDay goes through clampNonNegative; the four day counters below are
        // stored as read. A missing key reaches the clamp as 0.
        driverInfo.startWorkingDay = appUtils.clampNonNegative(appUtils.getIntOrDefaultPrimitive(jsonObject, "startWorkingDay", 0));
        driverInfo.dayDriving = appUtils.getIntOrDefaultPrimitive(jsonObject, "dayDriving", 0);
        driverInfo.dayRest = appUtils.getIntOrDefaultPrimitive(jsonObject, "dayRest", 0);
        driverInfo.dayWork = appUtils.getIntOrDefaultPrimitive(jsonObject, "dayWork", 0);
        driverInfo.dayStandBy = appUtils.getIntOrDefaultPrimitive(jsonObject, "dayStandBy", 0);
        driverInfo.loggedIn = appUtils.getBooleanOrDefault(jsonObject, "loggedIn", false);
        // Unlike the names above, which become empty strings when absent, a missing phone number
        // stays null.
        driverInfo.phoneNo = appUtils.getStringOrNull(jsonObject, "phoneNo", null);

        return driverInfo;
    }

    /**
     * Parses a JSON-encoded set of remembered accounts.
     */
    public TreeSet<String> parseLoggedAccounts(String driversListJsonStr) {
        // Null or empty input gives null, not an empty set, so callers must null-check the result.
        if (driversListJsonStr == null || driversListJsonStr.isEmpty()) {
            return null;
        }
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
            // TreeSet<String>: accounts come back sorted and duplicates collapse into one entry.
            Type type = new TypeToken<TreeSet<String>>() {
            }.getType();
            return gson.fromJson(driversListJsonStr, type);
        } catch (JsonParseException e) {
            Logger2.error("(parseLoggedAccounts:Gson parse) ", e);
            return null;
        }
    }

    /**
     * Parses the "who we are" account/license response. Returns {@code null} on a malformed
     * payload.
     */
    public AccountLicenseInfo parseWhoWeAre(String jsonString) {
        AccountLicenseInfo accountLicenseInfo;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<AccountLicenseInfo>() {
            }.getType();
            accountLicenseInfo = gson.fromJson(jsonString, type);
        } catch (JsonParseException e) {
            Logger2.error("(parseWhoWeAre:Gson parse) ", e);
            return null;
        }

        // Gson returns null without throwing for null or blank input, so this case needs its own
        // check apart from the catch above.
        if (accountLicenseInfo == null) {
            Logger2.error("(parseWhoWeAre:accountLicenseInfo == null) ", null);
            return null;
        }

        // The branches are checked in order: historyDepth wins, then explicit bounds, then
        // dataRetention, and the block below is the fallback. Example: historyDepth 30 gives
        // minusDays -30, so the range runs from 30 calendar days ago until now.
        if (accountLicenseInfo.historyDepth != null) {
            // historyDepth sets the report period in days back from now:
            int minusDays = accountLicenseInfo.historyDepth * -1;
            Calendar cal = Calendar.getInstance();
            // validReportTo must be read before cal.add shifts the calendar.
            accountLicenseInfo.validReportTo = cal.getTimeInMillis();   // current time in milliseconds
            // Calendar.DATE moves by calendar days rather than a fixed 86400000 ms, so a
            // daylight-saving change inside the range does not shift the time of day.
            cal.add(Calendar.DATE, minusDays);
            accountLicenseInfo.validReportFrom = cal.getTimeInMillis();
        } else if (accountLicenseInfo.validReportFrom != null) {
            // validReportFrom & validReportTo come in seconds, convert them to milliseconds
            accountLicenseInfo.validReportFrom = accountLicenseInfo.validReportFrom * 1000L;
            // Both bounds are scaled by the same factor, e.g. 86400 seconds becomes 86400000 ms.
            // The long literal keeps the product in long arithmetic.
            accountLicenseInfo.validReportTo = accountLicenseInfo.validReportTo * 1000L;
        } else if (accountLicenseInfo.dataRetention != null) {
            // 'dataRetention' comes in seconds, convert it to milliseconds
            accountLicenseInfo.validReportFrom = accountLicenseInfo.dataRetention * 1000L;

            // The end of the range is set 90 days after today
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 90);
            // In this branch the end of the range lies in the future. The other branches end the
            // range at the current time.
            accountLicenseInfo.validReportTo = cal.getTimeInMillis();
        }

        // Reached when historyDepth and dataRetention are both null and validReportFrom is still
        // null. validReportTo becomes the current time and validReportFrom the moment 90 days
        // earlier, the same orientation as the historyDepth branch.
        if (accountLicenseInfo.validReportFrom == null) {
            // Nothing given: the current time of the device is used for dateTo, and 90 days before it as the dateFrom
            Calendar cal = java.util.Calendar.getInstance();

            long dateTo = cal.getTimeInMillis();           // current time in milliseconds
            cal.add(java.util.Calendar.DATE, -90);   // count backward for 90 days from dateTo
            long dateFrom = cal.getTimeInMillis();

            // The range is 90 calendar days long and ends at the moment read on the line above.
            accountLicenseInfo.validReportFrom = dateFrom;
            accountLicenseInfo.validReportTo = dateTo;
        }

        // Every path that gets here has set validReportFrom to a non-null millisecond value.
        return accountLicenseInfo;
    }

    /**
     * Extracts translation entries from a JSON object of {@code name -> value} pairs.
     * Reading stops at the first value that is not a JSON string.
     * @param translJsonObj the JSON object carrying the translations
     * @param tag a short label used in error messages
     * @return the name->value map, or {@code null} when nothing could be extracted
     */
    public final Map<String, String> parseTranslations(JSONObject translJsonObj, String tag) {
        // A missing object gives null, the same result as an object with no usable entries.
        if (translJsonObj == null) {
            return null;
        }

        Map<String, String> translationsMap = new HashMap<>();

        // The order of keys() decides which entries come before the first non-string value and are
        // therefore kept.
        for (final Iterator<String> iter = translJsonObj.keys(); iter.hasNext(); ) {
            final String name = iter.next();
            try {
                final Object val = translJsonObj.get(name);
                // The exact-class test means numbers, booleans, nested objects and JSONObject.NULL
                // all end the loop. With keys in the order a, b, c and the values "x", 5, "y",
                // only a is kept.
                if (val.getClass() == String.class) {
                    String strVal = (String) val;
                    translationsMap.put(name, strVal);
                } else {
                    break;
                }
            } catch (JSONException e) {
                // Any JSONException throws away the entries collected so far, and the method
                // returns null rather than a partial map.
                Logger2.error("(parseTranslations:iter ".concat(tag).concat(" JSONObject) "), e);
                return null;
            }
        }

        // An empty map is turned into null, so callers have only one "no translations" case to
        // test.
        return translationsMap.isEmpty() ? null : translationsMap;
    }

    /**
     * Parses the vehicle/mobile-device list into {@code outList}.
     * @param translationsMap the translations used for the object type names
     * @param jsonStr the JSON response containing the vehicle/mobile-device information
     * @param outList the list of vehicle objects to be filled with data
     * @return false when the response is not a JSON array, otherwise true
     */
    public boolean parseVehicles(Map<String, Map<String, String>> translationsMap, String jsonStr, List<Vehicle> outList) {
        JSONArray jsonArray;

        // This is the classification given to vehicles whose "classification" value matches none
        // of the known codes.
        Classification classification_out = Classification.mobileDevice;

        // The list is cleared before the JSON is parsed, so a false return leaves the caller
        // holding an empty list.
        outList.clear();
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            Logger2.error("(parseVehicles:JSONArray parse) ", e);
            return false;
        }

        // The list's monitor is held for the whole loop, so code that also synchronizes on this
        // list never sees it half-filled.
        synchronized (outList) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A non-object element throws JSONException. The catch at the end of the loop
                    // skips that element and carries on with the next.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // has() is true even when the value is JSON null. Such entries pass here, and
                    // an empty registration number is caught below.
                    if (!jsonObject.has("id") || !jsonObject.has("registrationNo")) {
                        // Then, drop such vehicle or mobile device
                        continue;
                    }

                    AppUtils appUtils = AppUtils.InstanceHolder.instance;

                    // The 'name' value could be empty ("")
                    String name_val = appUtils.getStringOrEmpty(jsonObject, "name");
                    String label_val = appUtils.getStringOrEmpty(jsonObject, "registrationNo");

                    // The registration number must be non-empty because it is the fallback display
                    // name further down.
                    if (label_val.isEmpty()) {
                        // Then, drop such vehicle or mobile device
                        continue;
                    }

                    Vehicle vehicle = new Vehicle(null, name_val);

                    vehicle.contactPhoneNo = appUtils.getStringOrNull(jsonObject, "contactPhoneNo", null);
                    vehicle.registrationNo = label_val;
                    vehicle.id = appUtils.getStringOrEmpty(jsonObject, "id");
                    vehicle.useFuelProbe = appUtils.getBooleanOrDefault(jsonObject, "useFuelProbe", false);

                    String clas = appUtils.getStringOrEmpty(jsonObject, "classification");
                    // The match is case-sensitive, so a value such as "truck", or a missing key
                    // read as "", falls to the default branch. Each known code is also the key
                    // used to look up its translation in the "edit-vehicle" group.
                    switch (clas) {
                        case "TRUCK":
                            vehicle.classification = Classification.truck;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "TRUCK");
                            break;
                        case "SUV":
                            vehicle.classification = Classification.suv;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "SUV");
                            break;
                        case "VAN":
                            vehicle.classification = Classification.van;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "VAN");
                            break;
                        case "PASSENGER_CAR":
                            vehicle.classification = Classification.passengerCar;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "PASSENGER_CAR");
                            break;
                        case "MOBILE_DEVICE":
                            vehicle.classification = Classification.mobileDevice;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "MOBILE_DEVICE");
                            break;
                        case "CONSTRUCTION_MACHINE":
                            vehicle.classification = Classification.construction_machine;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "CONSTRUCTION_MACHINE");
                            break;
                        case "AGRICULTURAL_MACHINE":
                            vehicle.classification = Classification.agriculturalMachine;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "AGRICULTURAL_MACHINE");
                            break;
                        case "FUEL_DISPENSER":
                            vehicle.classification = Classification.fuelDispenser;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "FUEL_DISPENSER");
                            break;
                        case "REFRIGERATOR_TRUCK":
                            vehicle.classification = Classification.refrigeratorTruck;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "REFRIGERATOR_TRUCK");
                            break;
                        case "TRAILER":
                            vehicle.classification = Classification.trailer;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "TRAILER");
                            break;
                        case "REFRIGERATED_TRAILER":
                            vehicle.classification = Classification.refrigeratedTrailer;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "REFRIGERATED_TRAILER");
                            break;
                        case "PRO_FORMA":
                            vehicle.classification = Classification.proForma;
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "PRO_FORMA");
                            break;
                        default:
                            vehicle.classification = classification_out;
                            // Unknown classifications reuse the MOBILE_DEVICE translation, in line
                            // with classification_out.
                            vehicle.objectType = appUtils.getNestedValue(translationsMap, "edit-vehicle", "MOBILE_DEVICE");
                            break;
                    }

                    if (jsonObject.has("lines")) {
                        // If "lines" is present but is not an array, optJSONArray gives null and
                        // no line list is created.
                        final JSONArray jsonLinesObj = jsonObject.optJSONArray("lines");
                        if (jsonLinesObj != null) {
                            vehicle.lines = new ArrayList<>();
                            for (int k = 0; k < jsonLinesObj.length(); k++) {
                                VehicleLine line = new VehicleLine();
                                // A non-object entry throws here, which drops the whole vehicle,
                                // not just this line.
                                JSONObject lineJsonObject = jsonLinesObj.getJSONObject(k);
                                line.description = (lineJsonObject == null || lineJsonObject.isNull("description")) ? null : lineJsonObject.optString("description", null);

                                vehicle.lines.add(line);

                                if (line.description != null) {
                                    String desc = line.description.toLowerCase();
                                    // A line with any of these three fixed descriptions, compared
                                    // after lower-casing, lets the vehicle enable and disable its
                                    // alarm. Once set, the flag stays true for the rest of the
                                    // lines.
                                    if ("syrena".equals(desc) || "alarm immobilizera".equals(desc) || "blokada immobilizera".equals(desc)) {
                                        vehicle.canEnDisAlarm = true;
                                    }
                                }
                            }
                        }
                    }

                    // Get temperature sensors:
                    if (jsonObject.has("temperatureSensors")) {
                        // Unlike lines, the sensor list is created whenever the key exists. A
                        // non-array value therefore leaves an empty list rather than none.
                        vehicle.thermometers = new ArrayList<>();
                        final JSONArray jsonThermoObj = jsonObject.optJSONArray("temperatureSensors");
                        if (jsonThermoObj != null) {
                            for (int k = 0; k < jsonThermoObj.length(); k++) {
                                Thermometer thermometer = new Thermometer();
                                JSONObject thermometerJsonObject = jsonThermoObj.getJSONObject(k);
                                thermometer.number = (thermometerJsonObject == null || thermometerJsonObject.isNull("number")) ?
                                        -1 :
                                        thermometerJsonObject.optInt("number", -1);

                                // A missing or null number reads as -1 and the sensor is skipped.
                                // A sensor whose number really is -1 is skipped too.
                                if (thermometer.number == -1) {
                                    continue;
                                }

                                // A missing or null name falls back to the localized noDescription
                                // text taken from the stored Context.
                                thermometer.name = (thermometerJsonObject == null || thermometerJsonObject.isNull("name")) ?
                                        context.getString(R.string.noDescription) :
                                        thermometerJsonObject.optString("name", context.getString(R.string.noDescription));
                                // A missing or null limit reads as 0, so a real limit of 0 cannot
                                // be told apart from an unset one.
                                thermometer.minimalTemperature = (thermometerJsonObject == null || thermometerJsonObject.isNull("minimalTemperature")) ?
                                        0 :
                                        thermometerJsonObject.optInt("minimalTemperature", 0);
                                thermometer.maximalTemperature = (thermometerJsonObject == null || thermometerJsonObject.isNull("maximalTemperature")) ?
                                        0 :
                                        thermometerJsonObject.optInt("maximalTemperature", 0);
                                vehicle.thermometers.add(thermometer);
                            }
                        }
                    }

                    // The empty name allowed earlier is replaced here by the registration number,
                    // which is known to be non-empty.
                    if (vehicle.name.isEmpty()) {
                        vehicle.name = vehicle.registrationNo;
                    }

                    // A vehicle is added only after all its fields parsed. A JSONException
                    // anywhere above skips it entirely.
                    outList.add(vehicle);

                } catch (JSONException e) {
                    // The error is logged and the loop goes on, so one bad element does not stop
                    // the rest from loading.
                    Logger2.error("(getVehicles_GET:JSONObject parse) ", e);
                }
            }
        }

        // True means only that the top-level array parsed. The list may still be empty if every
        // element was dropped.
        return true;
    }

}
