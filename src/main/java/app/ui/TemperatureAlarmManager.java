/*
 * Loads, parses and saves temperature alarm definitions for one vehicle, and sends the user to
 * TemperatureAlarm_Activity. loadAlarms checks for thermometers and for the network, then
 * downloads the definitions on a worker thread. parseAlarms turns that JSON into AlarmZone
 * objects, and showAlarmSelection either builds a default zone or lets the user pick an existing
 * one before openAlarmEditor starts the editor. saveAlarmDefinition goes the other way: it checks
 * the network and starts a SaveAlarmTask thread. The chosen zone is handed over through the static
 * TemperatureAlarm_Activity.alarmSettings field.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.ArrayAdapter;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class TemperatureAlarmManager {

    /**
     * Shared ServerApi instance taken from its holder; SaveAlarmTask also reaches it through this
     * field.
     */
    public final ServerApi apiClient;
    /**
     * Used for strings, dialogs and starting the editor; openAlarmEditor animates the transition
     * only when this is an Activity.
     */
    public final Context context;

    public TemperatureAlarmManager(Context context) {

        apiClient = ServerApi.ServerApiHolder.INSTANCE;
        this.context = context;

    }

    /**
     * Declares no methods; DismissProgressRunnable casts it to AlarmActivityCallback, so callbacks
     * passed to saveAlarmDefinition must be of that type.
     */
    public interface AlarmResultCallback {
    }

    /**
     * Returns at once with a dialog when no thermometer flag is set or the network check fails. A
     * null carSn returns silently, and only after the network check. Otherwise the download and
     * selection continue on a new thread.
     */
    public void loadAlarms(SensorData sensorData, String carSn, String carName) {

        // Sprawdzenie czy jakikolwiek termometr istnieje

        boolean thermometers = sensorData.tempExists ||
                sensorData.temp2Exists ||
                sensorData.temp3Exists ||
                sensorData.temp4Exists ||
                sensorData.temp5Exists ||
                sensorData.temp6Exists;

        if(!thermometers) {

            // Nie wykryto żadnego termometru

            new MessageDialog().showSimpleDialog(this.context, this.context.getString(R.string.temperaturesAlarm), this.context.getString(R.string.noThermometersInstalled), this.context.getString(R.string.close));
            return;
        }

        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();

        // The result comes back as the return value; on false the dialog shows the errorMessage
        // left in apiResult.
        if(!apiClient.networkUtils.updateNetworkState(context, apiResult)) {

            new MessageDialog().showSimpleDialog(this.context, this.context.getString(R.string.networkNotAvailable), apiResult.errorMessage, this.context.getString(R.string.close));
            return;
        }

        final String carSerialNumber = carSn;

        if(carSerialNumber == null) return;

        // Pobieranie danych w osobnym wątku

        // ProgressDialogTask shows and dismisses the progress dialog this runnable holds
        Thread replyThread = new Thread(new DownloadTaskHost(this) {

            @Override
            public void run() {

                // Pokazanie okna postępu (w głównym wątku)
                new Handler(Looper.getMainLooper()).post(new ProgressDialogTask(this, 0));

                // Stays null when the body is missing, cannot be parsed or holds no temperature
                // alarm. showAlarmSelection treats each of these as "no alarm" and builds a new
                // one.
                List<AlarmZone> temperatureAlarmZones = null;

                // Only a non-200 reply sets this. If the request throws, the flag stays false, so
                // finally still calls showAlarmSelection with null zones before the exception ends
                // the thread.
                boolean apiErrorOccurred = false;

                try {

                    // Pobranie definicji alarmów dla pojazdu

                    String pathAndArgs = "alarms/definitions/mobile".concat("/").concat(carSerialNumber);
                    // Each request gets a clone of the session settings; for serial "ABC" the path
                    // is "alarms/definitions/mobile/ABC".
                    ServerApi.ApiResult response = apiClient.getDataForPath(context, (AccountSettings) Session.accountSettings.clone(), pathAndArgs, "alarms/definitions/mobile".concat("_GET"));

                    if (response.code == 200) {

                        Map<String, Object> responseData = response.data;
                        if (responseData != null) {

                            // The body is the string stored under "RECEIVED_DATA" in the result
                            // map.
                            String receivedData = (String) responseData.get("RECEIVED_DATA");
                            temperatureAlarmZones = parseAlarms(TemperatureAlarmManager.this, receivedData);
                        }

                    } else {

                        // Nie zadziałało - komunikat o błędzie

                        apiErrorOccurred = true;
                        new MessageDialog().showSimpleDialog(context, context.getString(R.string.errorDuringReceivingData), response.errorMessage, context.getString(R.string.close));
                    }

                } finally {

                    // Zakończenie pracy - ukrycie dialogu (w głównym wątku)

                    new Handler(Looper.getMainLooper()).post(new ProgressDialogTask(this, 1));
                    // showAlarmSelection runs here on the worker thread, once the dismiss step has
                    // been posted but not necessarily run.
                    if (!apiErrorOccurred) {

                        showAlarmSelection(TemperatureAlarmManager.this, sensorData, temperatureAlarmZones, carSerialNumber, carName);
                    }
                }
            }
        });

        // Uruchomienie wątku

        replyThread.start();
    }

    public static void showAlarmSelection(final TemperatureAlarmManager manager, SensorData sensorData, List<AlarmZone> alarms, final String carSerialNumber, final String carName) {

        // zones and zoneNames are filled in step, so the list position the user picks indexes the
        // matching zone.
        List<AlarmZone> zones = new ArrayList<>();
        List<String> zoneNames = new ArrayList<>();

        if (alarms != null) {

            // Umieszczenie tylko alarmów dla termometrów

            for (AlarmZone zone : alarms) {

                if (AlertMessages.TEMPERATURE_LEVEL_EXCEDEED.equals(zone.alarm.cause)) {

                    zones.add(zone);
                    zoneNames.add(zone.name);
                }
            }
        }

        // A null list, or one whose causes are all other than TEMPERATURE_LEVEL_EXCEDEED, ends
        // here with a fresh zone.
        if (zones.size() == 0) {

            // Na liście nie ma alarmu temperaturowego - dodanie nowego

            AlarmZone az = new AlarmZone(null);
            // The default zone has a null id, unlike parsed zones, which carry the id read from
            // JSON. Its name is the alarm title followed by a space.
            az.name = manager.context.getString(R.string.temperaturesAlarm).concat(" ");
            az.description = "";
            az.symbolId = "";
            az.color = "#222222";
            az.active = true;
            az.useDefaultNotification = false;

            az.alarm = new Alarm();
            az.alarm.zoneType = ZoneType.EVERYWHERE;
            az.alarm.cause = AlertMessages.TEMPERATURE_LEVEL_EXCEDEED;
            // Starts empty; the calls below add one default entry per present sensor, in sensor
            // order. With only temp and temp3 present, the list holds two entries, at index 0 and
            // 1.
            az.alarm.thermometers = new ArrayList<AlarmSettings>();

            az.vehicles = new ArrayList<String>();
            // The new zone lists only the current vehicle.
            az.vehicles.add(carSerialNumber);

            // Utworzenie domyślnych ustawień dla istniejących termometrów

            manager.addThermometer(sensorData.tempExists, az.alarm.thermometers);
            manager.addThermometer(sensorData.temp2Exists, az.alarm.thermometers);
            manager.addThermometer(sensorData.temp3Exists, az.alarm.thermometers);
            manager.addThermometer(sensorData.temp4Exists, az.alarm.thermometers);
            manager.addThermometer(sensorData.temp5Exists, az.alarm.thermometers);
            manager.addThermometer(sensorData.temp6Exists, az.alarm.thermometers);

            TemperatureAlarm_Activity.alarmSettings = az;

            manager.openAlarmEditor(true, carSerialNumber, carName);

        } else {

            // Są alarmy na liście - wybór alarmu do edycji

            ArrayAdapter<String> adapterAreas = new ArrayAdapter<>(manager.context, R.layout.item_single_centered, R.id.trips_txt, zoneNames);

            MessageDialog areaSelectionDialog = new MessageDialog();

            // Picking an item sets the static field and opens the editor with addNew false; the
            // listener itself does not close the dialog.
            areaSelectionDialog.showListDialog(manager.context, manager.context.getString(R.string.selectAlarmToEdit), adapterAreas, true, false, manager.context.getString(R.string.close).toUpperCase(), new MessageDialog.ListViewItemClickListener() {

                @Override
                public void onListItemClick(Dialog dialog, int position) {

                    AlarmZone az = zones.get(position);

                    TemperatureAlarm_Activity.alarmSettings = az;

                    manager.openAlarmEditor(false, carSerialNumber, carName);

                }
            }, null);
        }
    }

    /**
     * The intent carries only the serial number, name and add-new flag; the zone itself must
     * already be in TemperatureAlarm_Activity.alarmSettings.
     */
    public final void openAlarmEditor(boolean addNew, String carSerialNumber, String carName) {

        // Przejście do definiowania alarmu

        Intent goToAlarmSettings = new Intent(context, TemperatureAlarm_Activity.class);
        goToAlarmSettings.putExtra("CAR_SN", carSerialNumber);
        goToAlarmSettings.putExtra("CAR_NAME", carName);
        goToAlarmSettings.putExtra("ADD_NEW_ALARM_DEFINITION", addNew);
        context.startActivity(goToAlarmSettings);
        // overridePendingTransition exists only on Activity, so other contexts keep the default
        // transition.
        if (this.context instanceof Activity) {

            // Przejście tylko dla aktywności
            ((Activity) this.context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }

    /**
     * When the sensor exists, appends one AlarmSettings with both temperatures 0 and false as the
     * third argument; parsed entries pass true there.
     */
    public final void addThermometer(boolean tempExists, List<AlarmSettings> alarmList) {

        // Dodaje nowy termometr jeżeli istnieje

        if (tempExists) {

            AlarmSettings as = new AlarmSettings(0D, 0D, false);
            alarmList.add(as);
        }

    }

    /**
     * Returns null both when the top-level JSON is invalid and when no zone is kept, never an
     * empty list. A zone is kept only if it has an "id" and an "alarm" object whose cause is
     * TEMPERATURE_LEVEL_EXCEDEED. Bad sub-entries are logged and skipped without dropping the
     * zone.
     */
    public static List<AlarmZone> parseAlarms(TemperatureAlarmManager manager, String jsonData) {

        // Parsowanie tablicy JSON ze strefami

        JSONArray zones;

        try {

            zones = new JSONArray(jsonData);

        } catch (JSONException exc) {

            Logger2.error("(parseAlarms:JSONArray parse) ", exc);
            return null;
        }

        List<AlarmZone> alarmZones = new ArrayList<>();

        for (int i = 0; i < zones.length(); i++) {

            // Parsowanie każdej ze stref

            JSONObject zone;
            try {
                // A non-object element is logged and skipped, and the rest of the array is still
                // parsed.
                zone = zones.getJSONObject(i);

            } catch (JSONException exc) {

                Logger2.error("(parseAlarms:JSONObject parse) ", exc);
                continue;
            }

            // Parsowanie danych ogólnych alarmu

            if (!zone.has("id")) continue;

            // Elements without "id" were skipped just above. The defaults passed here are false
            // for useDefaultNotification and true for active.
            AlarmZone alarmZone = new AlarmZone(AppUtils.InstanceHolder.instance.getStringOrEmpty(zone, "id"));
            alarmZone.name = AppUtils.InstanceHolder.instance.getStringOrEmpty(zone, "name");
            alarmZone.description = AppUtils.InstanceHolder.instance.getStringOrEmpty(zone, "description");
            alarmZone.symbolId = AppUtils.InstanceHolder.instance.getStringOrEmpty(zone, "symbolId");
            alarmZone.color = AppUtils.InstanceHolder.instance.getStringOrEmpty(zone, "color");
            alarmZone.useDefaultNotification = AppUtils.InstanceHolder.instance.getBooleanOrDefault(zone, "useDefaultNotification", false);
            alarmZone.active = AppUtils.InstanceHolder.instance.getBooleanOrDefault(zone, "active", true);

            String addCondiions = AppUtils.InstanceHolder.instance.getStringOrNull(zone, "additionalConditions", null);
            // additionalConditions stays unassigned when the field is null or empty.
            if (addCondiions != null && !addCondiions.isEmpty()) {

                // Dodatkowe warunki - formatowanie tekstu

                TypefaceSpan fontSpan = new TypefaceSpan("sans-serif-light");
                // The shown text is the conditions, a newline and a fixed resource line; the light
                // font covers only the conditions part.
                SpannableString mt = new SpannableString(addCondiions.concat("\n").concat(manager.context.getString(R.string.conditionsEditableOnlyInAtrax4)));
                mt.setSpan(fontSpan, 0, addCondiions.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Bolds characters 0 to 24, the length of this label. It is applied whenever the
                // label occurs, wherever it sits in the text.
                if (addCondiions.contains("Obowiązuje w obszarach: ")) {

                    // Warunek obszarów

                    mt.setSpan(new StyleSpan(Typeface.BOLD), 0, 24, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (addCondiions.contains("Obowiązuje w okresach: ")) {

                    // Warunek okresów

                    int hourPosition = addCondiions.indexOf("Obowiązuje w okresach: ");
                    // 23 is this label's length; if the conditions are "X\n" followed by the
                    // label, indexOf gives 2 and bold covers 2 to 25.
                    mt.setSpan(new StyleSpan(Typeface.BOLD), hourPosition, hourPosition + 23, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                alarmZone.additionalConditions = mt;

            }

            // Parsowanie sekcji VEHICLES - lista pojazdów

            if (zone.has("vehicles")) {

                JSONArray vehicles;
                try {

                    // Read as text and parsed again, so the value may be a JSON array or a string
                    // holding one.
                    vehicles = new JSONArray(zone.getString("vehicles"));

                } catch (JSONException exc) {

                    Logger2.error("(parseAlarms:vehicles:JSONArray parse) ", exc);
                    vehicles = null;
                }

                // An empty or unparsable list leaves vehicles unassigned here.
                if ((vehicles != null) && (vehicles.length() > 0)) {

                    // Tworzenie tablicy obiektów

                    alarmZone.vehicles = new ArrayList<>();

                    for (int j = 0; j < vehicles.length(); j++) {

                        // Pobieranie danych

                        String vehicleId;
                        try {

                            vehicleId = vehicles.getString(j);
                            alarmZone.vehicles.add(vehicleId);

                        } catch (JSONException exc) {

                            // A bad element is dropped and the other vehicle ids are kept.
                            Logger2.error("(parseAlarms:vehicles:JSONObject parse) ", exc);
                        }
                    }
                }
            }

            // Parsowanie sekcji NOTIFICATIONS - powiadomienia

            if (zone.has("notifications")) {

                JSONArray notifications;
                try {

                    notifications = new JSONArray(zone.getString("notifications"));

                } catch (JSONException exc) {

                    Logger2.error("(parseAlarms:notifications:JSONArray parse) ", exc);
                    notifications = null;
                }

                // An empty or unparsable list leaves alarmNotifications unassigned.
                if ((notifications != null) && (notifications.length() > 0)) {

                    // Tworzenie tablicy obiektów

                    alarmZone.alarmNotifications = new AlarmNotifications();

                    for (int j = 0; j < notifications.length(); j++) {

                        // Pobieranie danych

                        try {

                            JSONObject alarmNotification = notifications.getJSONObject(j);

                            // If "recipient" is missing or malformed, the rest of this
                            // notification is skipped, but recipients already added stay.
                            JSONArray recipients = new JSONArray(alarmNotification.getString("recipient"));
                            for (int k = 0; k < recipients.length(); k++) {

                                String recipient = recipients.getString(k);

                                List<String> whereToAdd;

                                // Entries starting with "+" go to phoneNumbers and all others to
                                // emails. Each list is created on first use, so a kind with no
                                // entries stays null.
                                if (recipient.startsWith("+")) {

                                    // Numery telefonów
                                    if (alarmZone.alarmNotifications.phoneNumbers == null) {
                                        alarmZone.alarmNotifications.phoneNumbers = new ArrayList<>();
                                    }
                                    whereToAdd = alarmZone.alarmNotifications.phoneNumbers;

                                } else {

                                    // Adresy email
                                    if (alarmZone.alarmNotifications.emails == null) {
                                        alarmZone.alarmNotifications.emails = new ArrayList<>();
                                    }
                                    whereToAdd = alarmZone.alarmNotifications.emails;
                                }

                                whereToAdd.add(recipient);
                            }

                        } catch (JSONException exc) {

                            Logger2.error("(parseAlarms:notifications:JSONObject parse) ", exc);
                        }
                    }
                }
            }

            // Parsowanie sekcji alarm

            if (zone.has("alarm")) {

                JSONObject alarm;
                try {

                    alarm = zone.getJSONObject("alarm");

                } catch (JSONException exc) {

                    Logger2.error("(parseAlarms:alarm:JSONObject parse) ", exc);
                    alarm = null;
                }

                if (alarm != null) {

                    // A zone is kept only through this branch with a matching cause; every other
                    // path below sets alarmZone to null, so the zone is dropped at the end.
                    alarmZone.alarm = new Alarm();

                    if (alarm.has("cause")) {

                        // Są dane definiujące alarm

                        alarmZone.alarm.cause = alarm.isNull("cause") ? null : alarm.optString("cause", null);

                        if (AlertMessages.TEMPERATURE_LEVEL_EXCEDEED.equals(alarmZone.alarm.cause)) {

                            // Jest alarm temperatury - parsowanie

                            if (alarm.has("zoneType")) {

                                // zoneType is read only for temperature alarms; an explicit JSON
                                // null stays null.
                                alarmZone.alarm.zoneType = alarm.isNull("zoneType") ? null : alarm.optString("zoneType", null);
                            }

                            // Parsowanie tablicy z termometrami

                            if (alarm.has("thermometers")) {

                                JSONArray thermometers;
                                try {
                                    thermometers = new JSONArray(alarm.getString("thermometers"));

                                } catch (JSONException exc) {

                                    Logger2.error("(parseAlarms:thermometers:JSONArray parse) ", exc);
                                    thermometers = null;
                                }

                                // An empty or unparsable array leaves thermometers unassigned.
                                if ((thermometers != null) && (thermometers.length() > 0)) {

                                    // Tworzenie tablicy obiektów

                                    alarmZone.alarm.thermometers = new ArrayList<>();

                                    for (int j = 0; j < thermometers.length(); j++) {

                                        // Pobieranie danych

                                        try {

                                            JSONObject thermometerSettings = thermometers.getJSONObject(j);
                                            // A missing or null bound becomes 0, so
                                            // {"temperatureLo": -5} gives an entry with -5 and 0.
                                            AlarmSettings settings = new AlarmSettings((thermometerSettings == null || thermometerSettings.isNull("temperatureLo")) ? 0D : thermometerSettings.optDouble("temperatureLo", 0D), ((thermometerSettings == null) || thermometerSettings.isNull("temperatureHi")) ? 0D : thermometerSettings.optDouble("temperatureHi", 0D), true);
                                            alarmZone.alarm.thermometers.add(settings);

                                        } catch (JSONException exc) {

                                            // A non-object entry is skipped, so later entries move
                                            // down one index.
                                            Logger2.error("(parseAlarms:thermometers:JSONObject parse) ", exc);
                                        }
                                    }
                                }
                            }

                        } else {

                            // To nie jest alarm temperaturowy

                            alarmZone = null;
                        }

                    } else {

                        // Niepoprawny obiekt

                        alarmZone = null;
                    }

                } else {

                    // Niepoprawny obiekt alarmu

                    alarmZone = null;
                }

            } else {

                // Brak sekcji alarmu

                alarmZone = null;
            }

            if (alarmZone != null) {

                alarmZones.add(alarmZone);
            }
        }

        // Callers cannot tell an empty server list from a parse failure.
        return (alarmZones.size() == 0) ? null : alarmZones;
    }

    /**
     * Returns silently on null jsonData, even for a delete, which sends no body. Otherwise it
     * checks the network and runs SaveAlarmTask on a new thread, and the result is handled later
     * by DismissProgressRunnable.
     */
    public final void saveAlarmDefinition(final String path, final int httpMethod, final int action, final String jsonData, final AlarmResultCallback alarmResult) {

        if (jsonData == null) return;

        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();

        if(!apiClient.networkUtils.updateNetworkState(this.context, apiResult)) {

            new MessageDialog().showSimpleDialog(context, context.getString(R.string.networkNotAvailable), apiResult.errorMessage, context.getString(R.string.close));
            return;
        }

        // Wysyłanie danych w osobnym wątku

        Thread replyThread = new Thread(new SaveAlarmTask(TemperatureAlarmManager.this, httpMethod, jsonData, action, path, alarmResult));

        // Uruchomienie wątku

        replyThread.start();
    }
}
