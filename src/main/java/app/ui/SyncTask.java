/*
 * Runs one of several jobs for the map screen, chosen by mode. Mode 0 first loads account,
 * license, account list, logged accounts, translations, unread counters and vehicles, retrying
 * from the start while a required step fails, and publishes the results into Session and static
 * Map_Activity fields. It then enters a one-second polling loop that starts background map
 * updates, refreshes real-time vehicle data, drivers, sent records, regions and tracks, and
 * rechecks the license hourly. Mode 1 selects a car by id, mode 2 registers the token with the
 * server and stores a hash of it, and any other mode marks a message as read. Both loops end on
 * activity.running, sleepQuietly or isThreadStopped.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import valvirel.AccountTypeToken;
import valvirel.Vehicle;

/**
 * Each instance does a single job chosen by mode, and token is read differently by each job: a car
 * id in mode 1, a registration token in mode 2, a message id in the default branch, and in mode 0
 * a car id handed once to a mode-1 task.
 */
public final class SyncTask implements Runnable {
    /**
     * 0 runs the sync and polling loops, 1 selects a car, 2 registers the token, and any other
     * value marks a message read.
     */
    public final int mode;

    public final Map_Activity activity;
    /**
     * In mode 0 it may be null or empty, in which case no mode-1 selection task is started; the
     * default branch calls equals on it, so it must be non-null there.
     */
    public final String token;

    /**
     * Only stores the arguments; all work happens in run, on whatever thread executes this
     * Runnable.
     */
    public SyncTask(Map_Activity activity, String token, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.token = token;
    }
	    /**
	     * Dispatches on mode. Mode 0 blocks its thread for the life of the activity, so it is
	     * meant for a worker thread. Mode 1 is posted to the UI thread from inside mode 0.
	     */
	    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Thread.currentThread().getId();

                // Clearing ownerId before the clone below means the request settings start with an
                // empty owner id until whoami succeeds. The accounts filter reads that value, so
                // it sees "" if whoami returned no data.
                Session.accountSettings.ownerId = "";

                // Marks the start of the load; the polling loop later compares against this field
                // and overwrites it on each background refresh.
                activity.lastRefreshTime = System.currentTimeMillis();

                // The UI is notified before any network request is made.
                activity.runOnUiThread(new MapUpdateTask2(activity, 0, 1));

                // Every request in this task uses this clone. Fields learned from whoami are
                // written to both it and Session.accountSettings further down.
                AccountSettings plAccountSettings = (AccountSettings) Session.accountSettings.clone();

                // Keeps the raw whoami text and answers the permission checks that follow.
                IdentityStore aclProcessor = new IdentityStore();

                // The first attempt waits 100 ms. Each failed required step sets it to 1000, and
                // nothing lowers it again, so later retries come once a second.
                int sleepTime = 100;

                ServerApi.ApiResult result;

                // Each pass is one attempt at the whole initial load. A continue restarts from
                // whoami, and a break inside the if block leaves this loop and skips the polling
                // phase entirely. When the load completes, control falls through to the polling
                // setup below.
                while (true) {
                    // When running is false or the thread checks fail, the initial load is skipped
                    // and control goes straight to the polling setup.
                    if (activity.running && Thread.currentThread().getState() != Thread.State.TERMINATED && Thread.currentThread().isAlive()) {
                        // A false return from sleepQuietly leaves the outer loop, so mode 0 ends
                        // without reaching the polling phase.
                        if (!activity.sharedHelper.sleepQuietly(sleepTime))
                            break;

                        // While isTiltShown is false nothing is requested; the loop just polls once
                        // a second until it turns true.
                        if (!activity.isTiltShown) {
                            sleepTime = 1000;
                            continue;
                        }

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // A new parser is made for each attempt and shared by the whoweare,
                        // logged, translation and vehicle steps of that attempt.
                        final ResponseParser responseParser = new ResponseParser(activity);

                        // Any non-200 code retries from here after one second. A 200 with null
                        // data skips the account block and moves straight on to whoweare, leaving
                        // the owner fields unchanged.
                        result = activity.clickHelper.getDataForPath(activity, plAccountSettings, "whoami", "whoami".concat("_GET"));
                        if (result.code == 200) {
                            if (result.data != null) {
                                Account2 account;
                                try {
                                    // The raw JSON text is saved through the identity store before
                                    // it is parsed, so it is kept even when parsing later fails.
                                    String accountStr = (String) result.data.get("RECEIVED_DATA");
                                    aclProcessor.saveTextToFile(accountStr);

                                    // The type token supplies the generic target type Gson needs
                                    // to build an Account2.
                                    account = new Gson().fromJson(accountStr, new AccountTypeToken(activity).getType());

                                } catch (JsonParseException e) {
                                    Logger2.error("(whoami:Gson parse) ", e);
                                    // A parse failure returns from run at once: there is no retry,
                                    // no cancelPendingClear and no polling phase.
                                    return;
                                }

                                // An account is accepted only when its role is non-null, non-empty
                                // and not exactly "DRIVER". A null account or a driver role goes
                                // to the no-permission dialog and ends the task.
                                if (account != null && account.getRole() != null && !account.getRole().isEmpty() && !"DRIVER".equals(account.getRole())) {
                                    if (activity.isThreadStopped(Thread.currentThread()))
                                        break;

                                    // The account is published to the session before
                                    // setupShortcuts runs, so it is already in place when that
                                    // method is called.
                                    Session.accountSettings.whoami = account;

                                    activity.setupShortcuts();

                                    Session.accountSettings.ownerId = account.getOwnerId();
                                    Session.accountSettings.firstName = account.getFirstName();
                                    Session.accountSettings.lastName = account.getLastName();
                                    Session.accountSettings.userName = account.getUserName();
                                    Session.accountSettings.customerId = account.getCustomerId();
                                    // A null id gives 0; otherwise userId is the String hash of
                                    // the id, which can be negative and is not unique across ids.
                                    Session.userId = account.id == null ? 0 : account.id.hashCode();

                                    // Both flags are granted only when the permission list allows
                                    // the MANAGEMENT/SIRENSETTINGS and MANAGEMENT/SENTGEO pairs.
                                    // Only sirensEnabled is copied into the request settings
                                    // below; sentGeo stays in the session.
                                    Session.accountSettings.sirensEnabled = aclProcessor.isAllowed(account.getPermissions(), "MANAGEMENT", "SIRENSETTINGS");

                                    Session.accountSettings.sentGeo = aclProcessor.isAllowed(account.getPermissions(), "MANAGEMENT", "SENTGEO");

                                    // copy the account values into the request settings
                                    plAccountSettings.ownerId = Session.accountSettings.ownerId;
                                    plAccountSettings.firstName = Session.accountSettings.firstName;
                                    plAccountSettings.lastName = Session.accountSettings.lastName;
                                    plAccountSettings.userName = Session.accountSettings.userName;
                                    plAccountSettings.customerId = Session.accountSettings.customerId;
                                    plAccountSettings.sirensEnabled = Session.accountSettings.sirensEnabled;

                                    // The owner id and the session's isProdDev value, which this
                                    // code does not set, are persisted to the default preferences.
                                    activity.sharedHelper.putStringPref(activity, null, "accountIdLogged", Session.accountSettings.ownerId);
                                    activity.sharedHelper.putBooleanPref(activity, null, "isPROD", Session.accountSettings.isProdDev);


                                    // The UI thread receives the request settings that now carry
                                    // the account fields.
                                    activity.runOnUiThread(new ActionRunnable(activity, plAccountSettings));


                                    // A false return from checkPermissions leaves the outer loop,
                                    // ending mode 0 without polling.
                                    if (!activity.checkPermissions(aclProcessor, account)) {
                                        break;
                                    }

                                } else {
                                    // The dialog text is the two resource strings joined by a
                                    // newline.
                                    String msg = activity.getString(R.string.noPermissionsToLogin)
                                            .concat("\n")
                                            .concat(activity.getString(R.string.contactWithProvider));

                                    // The dialog has only a close button wired to listener code 7,
                                    // and the break after it ends the task.
                                    new MessageDialog().showMessageDialogAsync(activity, activity.getString(R.string.notify), msg, false, false
                                            ,activity.getString(R.string.close),null,null,new MapDialogListener(activity, 7),null,null);
                                    break;
                                }
                            }
                        }
                        else {
                            sleepTime = 1000;
                            continue;
                        }

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // whoweare must succeed with code 200, or the whole load restarts from
                        // whoami. A 200 with null data is accepted and leaves the stored license
                        // info unchanged.
                        result = activity.clickHelper.getDataForPath(activity, plAccountSettings, "whoweare", "whoweare".concat("_GET"));
                        if(result.code == 200) {
                            if(result.data != null) {
                                AccountLicenseInfo accountLicenseInfo = responseParser.parseWhoWeAre((String) result.data.get("RECEIVED_DATA"));

                                // A body that cannot be parsed is treated as fatal: an error
                                // dialog appears, with the same code-5 listener in all three
                                // listener slots, and the task ends.
                                if(accountLicenseInfo == null) {
                                    MapDialogListener listener = new MapDialogListener(activity, 5);
                                    new MessageDialog().showMessageDialogAsync(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.errorParsingData), false, false,
                                            null, activity.getString(R.string.close).toUpperCase(), null, listener, listener, listener);
                                    break;
                                }

                                // The assignment is made while holding the Session.accountSettings
                                // monitor, the same lock used by the hourly refresh in the polling
                                // loop.
                                synchronized (Session.accountSettings) {
                                    Session.accountSettings.accountLicenseInfo = accountLicenseInfo;
                                }

                                // A reminder is scheduled only when it exists, is active and has a
                                // message. Unlike the hourly refresh, this path never cancels
                                // anything.
                                if (accountLicenseInfo.reminder != null) {
                                    if (accountLicenseInfo.reminder.isActive())
                                        if (accountLicenseInfo.reminder.getMessage() != null)
                                            activity.scheduleReminder();
                                }
                            }
                        }
                        else {
                            sleepTime = 1000;
                            continue;
                        }

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // This step is optional. On a non-200 code or null data,
                        // Map_Activity.accounts keeps whatever it held before, and loading goes
                        // on.
                        result = activity.clickHelper.getDataForPath(activity, plAccountSettings, "accounts", "accounts".concat("_GET"));
                        if(result.code == 200 && result.data != null) {
                            // This reads result.data only after a null check, like the other steps.
                            String accountsJson = (String) result.data.get("RECEIVED_DATA");
                            String ownerId = plAccountSettings.ownerId;
                            // It stays null for an empty body, an empty account list or a parse
                            // failure, and that null is then stored as the account map.
                            Map<String, Account> parsedAccounts = null;
                            if (accountsJson != null && !accountsJson.isEmpty()) {
                                AccountsResponse accountsResponse = null;
                                try {
                                    accountsResponse = new Gson().fromJson(accountsJson, AccountsResponse.class);
                                } catch (JsonParseException e) {
                                    Logger2.error("(parseAccounts:Gson parse) ", e);
                                }
                                // Only accounts passing OwnerFilter for the current owner id are
                                // kept, keyed by their account id; an empty list or a parse failure
                                // stores null rather than an empty map.
                                if (accountsResponse != null && !accountsResponse.getAccounts().isEmpty()) {
                                    // Collectors.toMap throws IllegalStateException when two kept
                                    // accounts share an account id, and nothing here catches it.
                                    parsedAccounts = accountsResponse.getAccounts()
                                            .stream().filter(new OwnerFilter(ownerId))
                                            .collect(Collectors.toMap(Account::getAccountId, Function.identity()));
                                }
                            }
                            // Assigned even when null, so a successful but empty response clears
                            // any account map left from earlier.
                            Map_Activity.accounts = parsedAccounts;
                        }

                        // Reads the static field, so when the accounts request failed the previous
                        // map decides whether the id set is stored or removed.
                        Map<String, Account> accounts = Map_Activity.accounts;
                        if (accounts != null && !accounts.isEmpty()){
                            AppUtils sharedHelper = activity.sharedHelper;
                            Set<String> accountsIds = Map_Activity.accounts.keySet();
                            if (accountsIds != null && !accountsIds.isEmpty()) {
                                // The account id set is stored under accountsIds in
                                // freightForwardersList_cfg. With no accounts that key is removed,
                                // so no stale ids stay behind.
                                SharedPreferences.Editor editor = sharedHelper.getPrefsEditor(activity, "freightForwardersList_cfg");
                                editor.putStringSet("accountsIds", accountsIds);
                                editor.apply();
                            }
                        }
                        else{
                            activity.sharedHelper.removePref(activity, "freightForwardersList_cfg", "accountsIds");
                        }

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // This step is optional. A failed request leaves the previous
                        // loggedInAccounts, and the new value is swapped in under
                        // Session.stateLock.
                        result = activity.clickHelper.getDataForPath(activity, plAccountSettings, "logged", "logged".concat("_GET"));
                        if(result.code == 200 && result.data != null) {
                            synchronized (Session.stateLock) {
                                Map_Activity.loggedInAccounts = responseParser.parseLoggedAccounts((String) result.data.get("RECEIVED_DATA"));
                            }
                        }

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // The translations file comes from a fixed URL, and a non-200 code
                        // restarts the whole load from whoami.
                        result = activity.clickHelper.getDataByURL(activity, "https://translations.example/locales/pl/translations.json");
                        if(result.code != 200) {
                            sleepTime = 1000;
                            continue;
                        }
                        if(result.data != null) {
                            String accountMapJson = (String) result.data.get("RECEIVED_DATA");
                            // logStr records the step reached, so the outer catch logs the right
                            // label. For example, a body without a "messages" key is logged as
                            // "(parseTranslations:getJSONObject) ".
                            String logStr = null;
                            try{
                                logStr = "(parseTranslations:JSONObject parse) ";
                                JSONObject rootJson = new JSONObject(accountMapJson);
                                logStr = "(parseTranslations:getJSONObject) ";
                                JSONObject messagesJson = rootJson.getJSONObject("messages");

                                // message status and type
                                HashMap<String, Map<String, String>> translations = new HashMap<>();
                                // Type names are read directly from the messages object, while
                                // status names come from its nested "status" object; a null result
                                // simply leaves that group out.
                                Map<String, String> typeTranslations = responseParser.parseTranslations(messagesJson, "messages_type");

                                if (typeTranslations != null)
                                {
                                    translations.put("messages_type", typeTranslations);
                                }

                                // Each later group has its own try, so a missing key drops only
                                // that group. For example, with no "edit-vehicle" key the status,
                                // transportOrder and defaultSettings groups are still stored.
                                try {
                                    Map<String, String> statusTranslations = responseParser.parseTranslations(messagesJson.getJSONObject("status"), "messages_status");
                                    if (statusTranslations != null)
                                    {
                                        translations.put("messages_status", statusTranslations);
                                    }
                                }
                                catch (JSONException e){
                                    Logger2.error("(parseTranslations:getJSONObject:getJSONObject) ", e);
                                }

                                try {
                                    // edit vehicle
                                    JSONObject vehicleJson = rootJson.getJSONObject("edit-vehicle");
                                    Map<String, String> vehicleTranslations = responseParser.parseTranslations(vehicleJson, "edit-vehicle");
                                    if (vehicleTranslations != null) {
                                        translations.put("edit-vehicle", vehicleTranslations);
                                    }
                                } catch (JSONException e) {
                                    Logger2.error("(parseTranslations:getJSONObject:getJSONObject) ", e);
                                }

                                // A missing level anywhere along transportOrder, settings or
                                // defaultSettings loses only the defaultSettings group. The whole
                                // transportOrder object is still parsed separately below.
                                try {
                                    // transport order default settings
                                    JSONObject transportOrderJson = rootJson.getJSONObject("transportOrder")
                                            .getJSONObject("settings")
                                            .getJSONObject("defaultSettings");
                                    Map<String, String> transportTranslations = responseParser.parseTranslations(transportOrderJson, "defaultSettings");
                                    if (transportTranslations != null) {
                                        translations.put("defaultSettings", transportTranslations);
                                    }
                                } catch (JSONException e) {
                                    Logger2.error("(parseTranslations:getJSONObject:getJSONObject) ", e);
                                }

                                try {
                                    // transport order
                                    JSONObject transportOrderJson = rootJson.getJSONObject("transportOrder");
                                    Map<String, String> transportTranslations = responseParser.parseTranslations(transportOrderJson, "transportOrder");
                                    if (transportTranslations != null) {
                                        translations.put("transportOrder", transportTranslations);
                                    }
                                } catch (JSONException e) {
                                    Logger2.error("(parseTranslations:getJSONObject:getJSONObject) ", e);
                                }

                                // An empty map is stored as null, so callers see null both when
                                // nothing was found and when the root parse failed.
                                activity.accountMap = translations.isEmpty() ? null : translations;
                            } catch (JSONException e) {
                                Logger2.error(logStr, e);
                                activity.accountMap = null;
                            }
                        }

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // The cache is cleared before the unread counters are fetched for the
                        // current account map.
                        AccountUtils.clearCache();

                        // Set here without a lock; the polling loop replaces it under
                        // Session.carsLock.
                        Map_Activity.cachedIndexes = new Messages(activity).fetchUnreadCounters(Map_Activity.accounts);

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // The vehicle list is required: a non-200 code restarts the load from
                        // whoami. A 200 with null data still completes the load without parsing.
                        result = activity.clickHelper.getDataForPath(activity,plAccountSettings,"mobile/vehicles", "mobile/vehicles".concat("_GET"));

                        if(result.code != 200) {
                            sleepTime = 1000;
                            continue;
                        }
                        if(result.data != null)
                            responseParser.parseVehicles(activity.accountMap, (String) result.data.get("RECEIVED_DATA"), Map_Activity.vehicles);

                        if (activity.isThreadStopped(Thread.currentThread()))
                            break;

                        // dataReady lets the polling loop start work. Setting both flags to 1
                        // forces a full real-time update and a track check on the first polling
                        // tick.
                        activity.dataReady = true;
                        Session.refreshFlag.set(1);
                        Session.refreshRequested.set(1);
                        activity.updateOnUiThread(false);
                    }

                    // Reached once the initial load finishes, and also when running or the
                    // thread checks fail before it completes.
                    activity.cancelPendingClear();

                    // The news task is scheduled when the stored long is below the fixed constant,
                    // or is missing, since it then reads as 0.
                    AppUtils sharedHelper = activity.sharedHelper;
                    if (sharedHelper.getPrefs(activity, "common_cfg").getLong("appNewsWindowSeenBuildDate", 0L) < 1637845873915L) {
                        // The task is both stored in activity.pendingClearTask and posted on
                        // uiHandler with a 60 s delay.
                        MapUpdateTask newsTask = (MapUpdateTask) (activity.pendingClearTask = new MapUpdateTask(activity, 9));
                        activity.uiHandler.postDelayed(newsTask, 60000L); // after app start
                    }

                    // The hourly license check is measured from this point, using elapsedRealtime
                    // so that wall-clock changes do not affect it.
                    long lastLicenseCheck = SystemClock.elapsedRealtime();
                    // With the one-second tick: smoothCounter over 15 (about 16 s) forces a full
                    // update, refreshCounter over 120 refreshes drivers, pollTicks over 300
                    // reloads regions, and activity.countValue over 300 reloads tracks.
                    int refreshCounter = 0;
                    // Notes, token handling and sent records each run at most once per task;
                    // drivers load on the first full update and then every 120+ ticks.
                    boolean notesLoaded = false;
                    boolean tokenHandled = false;
                    int smoothCounter = 0;
                    int pollTicks = 0;
                    // The first tick waits 100 ms; every later tick waits 1000 ms.
                    int loopSleepTime = 100;
                    boolean sentLoaded = false;
                    boolean driversLoaded = false;

                    // The loop ends when running is cleared, the sleep is interrupted or the
                    // thread is flagged as stopped.
                    while (activity.running && Thread.currentThread().getState() != Thread.State.TERMINATED && Thread.currentThread().isAlive()
                            && activity.sharedHelper.sleepQuietly(loopSleepTime)
                            && !activity.isThreadStopped(Thread.currentThread())) {

                        // Nothing runs on a tick unless the initial load finished and
                        // updateNetworkState returns true.
                        if (activity.dataReady && activity.sharedHelper.updateNetworkState(activity, null)) {
                            // A new background refresh is allowed when 660000 ms have passed since
                            // lastRefreshTime, or when neither loading nor an update is pending.
                            if (activity.sharedHelper.updateNetworkState(activity, null)
                                    && (SystemClock.elapsedRealtime() - activity.lastRefreshTime >= 660000L
                                    || !activity.isLoading && !activity.updatePending)) {
                                Thread.currentThread().getId();
                                activity.lastRefreshTime = SystemClock.elapsedRealtime();

                                Future pendingFuture = activity.pendingFuture;
                                // At most one background update is in flight, because a new one is
                                // submitted only when no future exists or the previous one has
                                // finished.
                                if (pendingFuture == null || pendingFuture.isDone()) {
                                    // While loading with a marker helper present, this tick closes
                                    // that helper and submits nothing.
                                    if (activity.markerHelper != null && activity.isLoading) {
                                        activity.markerHelper.close();
                                    } else {
                                        // start a background load
                                        activity.updatePending = true;
                                        ExecutorService pollExecutor = activity.taskExecutor;
                                        // A single-thread executor is created when none exists or
                                        // the old one was shut down, so submitted updates run one
                                        // after another.
                                        if (pollExecutor == null || pollExecutor.isShutdown()) {
                                            activity.taskExecutor = Executors.newFixedThreadPool(1);
                                        }
                                        activity.pendingFuture = activity.taskExecutor
                                                .submit(new MapUpdateTask(activity, 7));
                                    }
                                }
                            }

                            // Network work in the polling loop runs only while isTiltShown is
                            // true; otherwise the tick only advances counters.
                            if (activity.isTiltShown) {
                                refreshCounter++;
                                smoothCounter++;
                                activity.countValue++;
                                pollTicks++;

                                // The region load runs only when regions is non-zero and either
                                // more than 300 ticks have passed or no sync has happened yet.
                                // pollTicks resets only when a load actually starts.
                                if (activity.carViewSettings.regions != 0 &&
                                        (pollTicks > 300 || Session.lastSyncTime == 0L)) {

                                    if (activity.isThreadStopped(Thread.currentThread()))
                                        break;

                                    // Each start replaces worker.loadThread with a new plain
                                    // Thread running the export task.
                                    RegionOverlay worker = activity.dataFetcher;
                                    (worker.loadThread = new Thread(new DataExportTask(worker, 0))).start();

                                    pollTicks = 0;
                                }

                                // The isRunning flag is consumed once: it is set false, the
                                // counters are recomputed, and the new map is published under
                                // Session.carsLock.
                                if (activity.isRunning.get()) {
                                    activity.isRunning.set(false);
                                    Map<String, Integer> fresh = new Messages(activity).fetchUnreadCounters(Map_Activity.accounts);
                                    synchronized (Session.carsLock) {
                                        Map_Activity.cachedIndexes = fresh;
                                    }
                                }

                                AccountSettings requestSettings;
                                // The full update is skipped while smoothCounter is at most 15 and
                                // refreshFlag is 0. For example, the tick where smoothCounter
                                // reaches 16 runs it, as does the first tick after the load, which
                                // set refreshFlag to 1.
                                if (smoothCounter <= 15 && Session.refreshFlag.get() == 0) {
                                    requestSettings = plAccountSettings;
                                } else {
                                    // The flag is reset before the request, so a refresh requested
                                    // while it runs triggers another one on the next tick.
                                    Session.refreshFlag.set(0);

                                    if (activity.isThreadStopped(Thread.currentThread()))
                                        break;

                                    ServerApi api = activity.clickHelper;
                                    List<Vehicle> vehicles = Map_Activity.vehicles;
                                    TreeSet<String> filterGroupIds = activity.selectedTags;
                                    TreeSet<String> filterVehicleIds = activity.iconFilterSet;
                                    Map<String, Account> accounts = Map_Activity.accounts;
                                    // When the network check fails no request is sent, and success
                                    // keeps whatever value this fresh ApiResult holds.
                                    ServerApi.ApiResult updateResult = new ServerApi.ApiResult();
                                    if (!api.networkUtils.updateNetworkState(activity, updateResult)) {
                                        requestSettings = plAccountSettings;
                                    } else {
                                        requestSettings = plAccountSettings;
                                        // RealTimeDataTask is built from the current vehicles, the
                                        // two filter sets and the account map, then run through
                                        // repeatRequest.
                                        updateResult = api.repeatRequest(activity, requestSettings,
                                                new RealTimeDataTask(api, activity, plAccountSettings, vehicles,
                                                        filterGroupIds, filterVehicleIds, accounts));
                                        Map<String, Object> updateData = updateResult.data;
                                        // For this request RECEIVED_DATA is cast to Boolean and
                                        // unboxed, not read as a String, so a non-null data map
                                        // must hold a Boolean under that key.
                                        boolean received = updateData != null
                                                ? ((Boolean) updateData.get("RECEIVED_DATA")).booleanValue() : false;
                                        // Success needs all three: checkPermissions returns false,
                                        // data was received, and the code is 200.
                                        updateResult.success = !api.checkPermissions(activity, updateResult) && received
                                                && updateResult.code == 200;
                                    }

                                    if (updateResult.success) {
                                        Map<String, Object> updateData = updateResult.data;
                                        if (updateData != null) {
                                            // RECEIVED_DATA2 carries the vehicle map keyed by id,
                                            // which the sent and driver steps below look vehicles
                                            // up in.
                                            Map_Activity.vehiclesById = (Map) updateData.get("RECEIVED_DATA2");
                                        }
                                        // Once set, this flag makes every later tick post
                                        // MapUpdateTask2 with code 8; nothing in this loop clears
                                        // it.
                                        Session.dataReady.set(1);

                                        if (activity.isThreadStopped(Thread.currentThread()))
                                            break;

                                        // Sent records are fetched only once per task. sentLoaded
                                        // becomes true even when the request or the parse fails,
                                        // so there is no retry.
                                        if (!sentLoaded) {
                                            Map<String, Object> sentData = activity.clickHelper.getDataForPath(activity, requestSettings, "sent", "sent".concat("_GET")).data;
                                            if (sentData != null) {
                                                ResponseParser sentParser = new ResponseParser(activity);
                                                String sentJson = (String) sentData.get("RECEIVED_DATA");
                                                Map<String, Vehicle> vehiclesById = Map_Activity.vehiclesById;
                                                if (sentJson != null && !sentJson.isEmpty() && vehiclesById != null) {
                                                    try {
                                                        // The type token gives Gson the list's element type.
                                                        // Records with a null or empty id are skipped, and
                                                        // the rest attach to the vehicle with a matching id.
                                                        List<EtollSentRecord> sentList = new Gson().fromJson(sentJson, new SentListTypeToken(sentParser).getType());
                                                        for (EtollSentRecord sent : sentList) {
                                                            if (sent.getId() != null && !sent.getId().isEmpty()) {
                                                                Vehicle vehicle = Map_Activity.vehiclesById.get(sent.getVehicleId());
                                                                if (vehicle != null) {
                                                                    vehicle.sent = sent;
                                                                }
                                                            }
                                                        }
                                                    } catch (JsonParseException e) {
                                                        Logger2.error("(parseETollSentList:Gson parse) ", e);
                                                    }
                                                }
                                            }
                                            sentLoaded = true;
                                        }

                                        // Drivers load on the first successful full update, then
                                        // again only when a full update comes after more than 120
                                        // ticks.
                                        if (refreshCounter > 120 || !driversLoaded) {
                                            result = activity.clickHelper.getDataForPath(activity, requestSettings, "mobile/rtdrivers", "mobile/rtdrivers".concat("_GET"));
                                            // A non-200 code still reaches the reset below, so the
                                            // next driver attempt waits another 120+ ticks.
                                            if (result.code == 200) {
                                                Map<String, Object> driversData = result.data;
                                                if (driversData != null) {
                                                    String driversJson = (String) driversData.get("RECEIVED_DATA");
                                                    Map<String, Vehicle> vehiclesById = Map_Activity.vehiclesById;
                                                    if (driversJson != null && !driversJson.isEmpty() && vehiclesById != null) {
                                                        JSONArray driversArray;
                                                        try {
                                                            driversArray = new JSONArray(driversJson);
                                                        } catch (JSONException e) {
                                                            Logger2.error("(parseDriverData:JSONArray parse) ", e);
                                                            driversArray = null;
                                                        }
                                                        if (driversArray != null) {
                                                            AppUtils utils = AppUtils.InstanceHolder.instance;
                                                            for (int index = 0; index < driversArray.length(); index++) {
                                                                JSONObject driverJson;
                                                                try {
                                                                    driverJson = driversArray.getJSONObject(index);
                                                                } catch (JSONException e) {
                                                                    Logger2.error("(parseDriverData:JSONObject parse) ", e);
                                                                    continue;
                                                                }
                                                                // A driver updates a vehicle only when its driverId
                                                                // equals that vehicle's first or second driver id
                                                                // from carEvent; drivers matching neither id are
                                                                // ignored.
                                                                Vehicle vehicle = vehiclesById.get(utils.getStringOrEmpty(driverJson, "vehicleId"));
                                                                if (vehicle != null) {
                                                                    String driverId = utils.getStringOrEmpty(driverJson, "driverId");
                                                                    if (!driverId.isEmpty()) {
                                                                        if (driverId.equals(vehicle.carEvent.firstDriverId)) {
                                                                            vehicle.driver1 = ResponseParser.parseDriver(utils, driverJson);
                                                                        } else if (driverId.equals(vehicle.carEvent.secondDriverId)) {
                                                                            vehicle.driver2 = ResponseParser.parseDriver(utils, driverJson);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // When the search list screen is running and
                                                    // isOdometerShown is false, a fresh list is sent to
                                                    // it. CLEAR_TOP | SINGLE_TOP delivers the intent to
                                                    // the existing instance.
                                                    if (activity.sharedHelper.isActivityRunning(CarsDevicesSearchList_Activity.class, activity, false)) {
                                                        if (!activity.isOdometerShown) {
                                                            Intent intent = new Intent(activity, CarsDevicesSearchList_Activity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            // When no pin is selected the list is built with ""
                                                            // as the selected id.
                                                            Vehicle selected = activity.findSelectedPin();
                                                            intent.putParcelableArrayListExtra("CARS_UPDATED_LIST",
                                                                    activity.sharedHelper.buildCarList(activity,
                                                                            Map_Activity.vehicles,
                                                                            Map_Activity.cachedIndexes,
                                                                            selected == null ? "" : selected.id, 1));
                                                            intent.putExtra("MESSAGE", "VEHICLE_LIST_UPDATE");
                                                            activity.startActivity(intent);
                                                            plAccountSettings = requestSettings;
                                                            refreshCounter = 0;
                                                            smoothCounter = 0;
                                                            loopSleepTime = 1000;
                                                            driversLoaded = true;
                                                            // This continue skips the unassigned count,
                                                            // MapUpdateTask 5, the fuel step, the track and
                                                            // license checks, the notes, the token handoff and
                                                            // the dataReady post for this tick.
                                                            continue;
                                                        }
                                                        // When the odometer view is shown, the flag is
                                                        // cleared and a data refresh starts instead of
                                                        // sending the list.
                                                        activity.isOdometerShown = false;
                                                        activity.startDataRefresh(activity.tiltValue, null, null, activity.isTemperatureShown, true);
                                                    }
                                                }
                                            }
                                            // Reached after any rtdrivers attempt that does not
                                            // take the continue above, whether or not it
                                            // succeeded.
                                            refreshCounter = 0;
                                            driversLoaded = true;
                                        }

                                        if (activity.isThreadStopped(Thread.currentThread()))
                                            break;

                                        // The UI is updated only after a successful real-time
                                        // update.
                                        activity.updateUnassignedCount();
                                        activity.runOnUiThread(new MapUpdateTask(activity, 5));
                                    }

                                    // isFuelShown is a one-shot: it is cleared, and MapUpdateTask
                                    // 8 is posted to the main looper one second later. This
                                    // happens after each full-update attempt, successful or not.
                                    if (activity.isFuelShown) {
                                        activity.isFuelShown = false;
                                        new Handler(Looper.getMainLooper()).postDelayed(new MapUpdateTask(activity, 8), 1000L);
                                    }

                                    // The reset happens after each full-update attempt, so a
                                    // failed update waits another 16 ticks before trying again.
                                    smoothCounter = 0;
                                }

                                // Either 300+ ticks or a pending request resets both triggers.
                                // Tracks reload only when carTracks is 1 and a pin is selected.
                                if ((activity.countValue > 300) || (Session.refreshRequested.get() != 0)) {
                                    if (activity.isThreadStopped(Thread.currentThread()))
                                        break;

                                    activity.countValue = 0;
                                    Session.refreshRequested.set(0);

                                    if (activity.carViewSettings.carTracks == 1 &&
                                            activity.findSelectedPin() != null) {
                                        activity.loadItemDetails(activity.carViewSettings.carTracks);
                                    }
                                }

                                // refresh the license info once an hour
                                if (SystemClock.elapsedRealtime() - lastLicenseCheck > 3600000L) {
                                    // The timestamp moves before the request, so a failed check
                                    // waits another full hour.
                                    lastLicenseCheck = SystemClock.elapsedRealtime();
                                    result = activity.clickHelper.getDataForPath(activity, requestSettings, "whoweare", "whoweare".concat("_GET"));
                                    if (result.code == 200) {
                                        Map<String, Object> licenseData = result.data;
                                        if (licenseData != null) {
                                            AccountLicenseInfo accountLicenseInfo = new ResponseParser(activity)
                                                    .parseWhoWeAre((String) licenseData.get("RECEIVED_DATA"));
                                            if (accountLicenseInfo != null) {
                                                synchronized (Session.accountSettings) {
                                                    Session.accountSettings.accountLicenseInfo = accountLicenseInfo;
                                                }
                                                Reminder reminder = accountLicenseInfo.reminder;
                                                // Unlike the initial load, a reminder that is
                                                // inactive or has no message cancels the parking
                                                // task. A null reminder leaves everything unchanged.
                                                if (reminder != null) {
                                                    if (reminder.isActive()
                                                            && accountLicenseInfo.reminder.getMessage() != null) {
                                                        activity.scheduleReminder();
                                                    } else {
                                                        activity.cancelParkingTask();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Notes load once, using the notes setting from carViewSettings.
                                if (!notesLoaded) {
                                    activity.loadRoute(activity.carViewSettings.notes);
                                    notesLoaded = true;
                                }

                                // The token given to mode 0 is handed once to a mode-1 task on the
                                // UI thread, which selects that car.
                                if (!tokenHandled && token != null && !token.isEmpty()) {
                                    activity.runOnUiThread(new SyncTask(activity, token, 1));
                                    tokenHandled = true;
                                }

                                if (Session.dataReady.get() == 1) {
                                    activity.runOnUiThread(new MapUpdateTask2(activity, 8, 1));
                                }

                                plAccountSettings = requestSettings;
                                // Every tick after the first waits one second.
                                loopSleepTime = 1000;
                                continue;
                            }

                            // On ticks where the vehicle check fails or isTiltShown is false, the
                            // counters still advance, so a full update runs as soon as polling
                            // resumes.
                            refreshCounter++;
                            smoothCounter++;
                            activity.countValue++;
                            pollTicks++;
                        }

                        // Also reached when dataReady is false or the network check fails; the
                        // counters do not move on those ticks.
                        loopSleepTime = 1000;
                    }
                    // Ends the outer loop once polling stops, so the initial load is never retried
                    // after that.
                    break;
                }
                Thread.currentThread().getId();
                break;
            }

            case 1:
            {
                // Runs on the UI thread when posted from mode 0, and selects the car whose id is
                // the token.
                activity.selectCarById(token);
                break;
            }

            case 2:
            {
                // A GET to the registration path carries the token, the install id and a fixed
                // client type as query parameters, with the cloned session settings.
                ServerApi.ApiResult result = activity.clickHelper.getDataForPath(activity,
                        (AccountSettings) Session.accountSettings.clone(),
                        "firebase/registration" + String.format("?token=%s&deviceId=%s&clientType=MFE_ANDROID",
                                token, Installation.installId), "api_firebase_registration_GET(".concat("firebase/registration").concat(")"));
                // On failure the code is logged and any stored tokenHash is removed from
                // common_cfg.
                if (result.code != 200) {
                    Logger2.error("(api_firebase_registration_GET) api/firebase/registration error: " + result.code, null);
                    android.content.SharedPreferences prefs = activity.getSharedPreferences("common_cfg", android.content.Context.MODE_PRIVATE);
                    android.content.SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("tokenHash");
                    editor.apply();
                    ") error: ".concat(String.valueOf(result.code));
                } else {
                    AppUtils sharedHelper = activity.sharedHelper;
                    // decode the key used for hashing the token
                    String hashKey;
                    try {
                        // The key is rebuilt at run time: the first two bytes form a 16-bit seed,
                        // and each later byte is offset and XORed with its one-based position
                        // times the seed. Fewer than three bytes gives a null key.
                        byte[] encoded = Base64.decode("LvYcGxpsdg==", Base64.NO_WRAP);
                        if (encoded.length < 3) {
                            hashKey = null;
                        } else {
                            int seed = encoded[0] << 8 & 0xffff | encoded[1] & 0xff;
                            byte[] decoded = new byte[encoded.length - 2];
                            for (int index = 0; index < encoded.length - 2; index++) {
                                int value = encoded[index + 2] - 119;
                                decoded[index] = (byte) (value ^ (index + 1) * seed);
                            }
                            hashKey = new String(decoded, StandardCharsets.UTF_8);
                        }
                    } catch (Exception e) {
                        Logger2.error("(dec) ".concat("LvYcGxpsdg=="), e);
                        hashKey = "";
                    }
                    // The token's hash is stored in common_cfg only when computeHash returns a
                    // non-empty string.
                    String tokenHash = sharedHelper.computeHash(hashKey, token);
                    Logger2.error("(api_firebase_registration_GET) api/firebase/registration sent OK. TokenHash = " + tokenHash, null);
                    if (!tokenHash.isEmpty()) {
                        android.content.SharedPreferences prefs = activity.getSharedPreferences("common_cfg", android.content.Context.MODE_PRIVATE);
                        android.content.SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("tokenHash", tokenHash);
                        editor.apply();
                    }
                    // Set only after a 200 response.
                    activity.isBearingShown = true;
                }
                break;
            }

            default:
            {
                // The loop scans adapter items for a message whose id equals the token. The first
                // such message not yet readed is marked readed, the adapter is refreshed and the
                // loop stops; matches that are already readed are skipped.
                for (Message2 msg : activity.messagesAdapter.items) {
                    if (msg != null && token.equals(msg.getMessageId())) {
                        Messages.Status readed = Messages.Status.readed;
                        if (msg.getStatus() != readed) {
                            msg.setStatus(readed);

                            activity.messagesAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    }
