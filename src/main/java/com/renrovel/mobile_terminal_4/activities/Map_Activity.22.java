package com.renrovel.mobile_terminal_4.activities;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.widget.ListView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.helpers.MarkerSyncRequest;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import app.ui.AccountSettings;
import app.ui.Logger2;
import app.ui.MapActivityToggle;
import app.ui.MapCallbacks;
import app.ui.MapMarkerItem;
import app.ui.RouteData;
import app.ui.SettingsHolder;
import app.ui.Vehicle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {
    public ListView drawerList;
    public ListItemManager listAdapterHelper;

    public final Object markersLock = new Object();
    public final Object notesLock = new Object();
    public final Object vehiclesLock = new Object();
    public List<MapMarkerItem> notes;
    public volatile boolean isNameShown;
    public volatile boolean isVoltageShown;
    public RouteData routeTrack;
    public final ServerApi clickHelper;
    public long lastUpdateTime;
    public volatile int loadCount;
    public static List<Vehicle> vehicles;
    public static Map<String, Integer> cachedIndexes;
    public AppCompatTextView primaryTextView;
    public AppCompatTextView secondaryTextView;
    public BroadcastReceiver broadcastReceiver;

    public static Dialog progressDialog;
    public static AccountSettings cacheHolder;
    /**
     * Loads map notes off the main thread, then refreshes the markers on the main thread. Only
     * mode 1 fetches anything; other modes still run onPostExecute with an unchanged notes list.
     */
    public static class NotesLoadTask extends AsyncTask<String, Integer, Void> {
        /**
         * A weak reference lets the activity be collected while the task runs; every step that
         * uses it re-checks for null or a destroyed window.
         */
        public final WeakReference<Map_Activity> activityRef;
        public final int loadMode;

        public NotesLoadTask(Map_Activity context, int mode, MapActivityToggle controller) {
            activityRef = new WeakReference<>(context);
            loadMode = mode;
        }

        @Override
        public Void doInBackground(String... notesUrls) {
            if (loadMode == 1) {
                Map_Activity activity = activityRef.get();
                if (activity == null || activity.isWindowDestroyed()) {
                    return null;
                }
                List<MapMarkerItem> parsedData = null;
                // The list manager is created on first use from this background thread, using the
                // notes ListView from the activity's layout.
                if (activity.listAdapterHelper == null) {
                    activity.listAdapterHelper = new ListItemManager(activity, (ListView) activity.findViewById(R.id.notesList), activity.new ItemLongClickListener(null));
                }
                ListItemManager listItemManager = activity.listAdapterHelper;
                // The settings are cloned so the request works on a snapshot, unaffected by later
                // changes to SettingsHolder.currentSettings.
                Map<String, Object> response = listItemManager.httpClient.sendGet(listItemManager.connection,
                        (AccountSettings) SettingsHolder.currentSettings.clone(),
                        "mobile/notes/locations",
                        "getMapNotesAndParse_GET(".concat("mobile/notes/locations").concat(")")).responseData;
                if (response != null) {
                    String responseData = (String) response.get("RECEIVED_DATA");
                    if (responseData != null && !responseData.isEmpty()) {
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(responseData);
                        } catch (JSONException jsonArrayParse) {
                            Logger2.error("(parseMapNotes:" + "JSONArray parse" + ") ", jsonArrayParse);
                            jsonArray = null;
                        }
                        // A response that is not a JSON array leaves parsedData null, so notes is
                        // then cleared to null rather than to an empty list.
                        if (jsonArray != null) {
                            parsedData = new ArrayList<>();
                            AppUtils appHelperInstance = AppUtils.Holder.INSTANCE;
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                // Each entry is parsed on its own; a malformed entry is logged and
                                // dropped while the rest of the array is still read.
                                try {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    parsedData.add(ListItemManager.parseItem(appHelperInstance, new MapMarkerItem(), entry));
                                } catch (JSONException jsonObjectParseReset) {
                                    Logger2.error("(parseMapNotes:" + "JSONObject parse" + ") ", jsonObjectParseReset);
                                }
                            }
                        }
                    }
                }
                // notes is replaced as a whole reference under notesLock, and readers holding the
                // same lock see either the old list or the new one. A missing response, empty body
                // or unparsable array all store null here.
                synchronized (activity.notesLock) {
                    activity.notes = parsedData;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }
            activity.updateMarkers(loadMode);
            // Cleared only after updateMarkers has run, and skipped when the activity is gone.
            activity.isNameShown = false;
        }
    }

    /**
     * Starts a marker sync request for mode 1 with a non-empty URL, then redraws the route and
     * parking markers.
     */
    public static class MarkerSyncTask extends AsyncTask<String, Integer, Void> {
        public final WeakReference<Map_Activity> activityRef;
        public final int loadMode;

        public MarkerSyncTask(Map_Activity context, int mode, MapActivityToggle controller) {
            activityRef = new WeakReference<>(context);
            loadMode = mode;
            Map_Activity mapActivity = activityRef.get();
            if (mapActivity == null || mapActivity.isWindowDestroyed()) {
                return;
            }

            // The constructor runs on the calling thread, so loadCount is reset before any
            // background work of this task begins.
            mapActivity.loadCount = 0;
        }

        @Override
        public Void doInBackground(String... urls) {
            // Only the first URL is used; calling with no arguments throws
            // ArrayIndexOutOfBoundsException.
            if (loadMode == 1 && !urls[0].isEmpty()) {
                Map_Activity activity = activityRef.get();
                if (activity == null || activity.isWindowDestroyed()) {
                    return null;
                }

                ServerApi serverApi = activity.clickHelper;
                // A cloned snapshot of the settings is shared by buildRequest and the request
                // itself, so both see the same values.
                AccountSettings settings = (AccountSettings) SettingsHolder.currentSettings.clone();
                String url = urls[0];
                Object markersLock = activity.markersLock;
                Object vehiclesLock = activity.vehiclesLock;
                RouteData routeTrack = activity.routeTrack;
                ServerApi.ConnectionState connectionState = new ServerApi.ConnectionState();
                // The request is only queued when a connection can be made
                if (serverApi.connectionChecker.canConnect(activity, connectionState)) {
                    serverApi.enqueue(activity, serverApi.buildRequest(activity, settings,
                            new MarkerSyncRequest(serverApi, activity, settings, url, markersLock, vehiclesLock, routeTrack)));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }

            // This runs once the request has been queued, not when it completes, so drawing uses
            // whatever routeTrack and markers hold at that moment.
            activity.drawRouteTrack(loadMode);
            activity.updateParkingMarkers(loadMode);

            // Cleared only after both redraws have run, and skipped when the activity is gone.
            activity.isVoltageShown = false;
        }
    }
}
