package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;

import app.ui.Account;
import app.ui.AccountSettings;
import app.ui.Logger2;
import app.ui.MapCallbacks;
import app.ui.MapUpdateTask;
import app.ui.NoteContainer;
import app.ui.NoteRecord;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.helpers.FieldMapper;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements
                                                     GoogleMap.OnMarkerClickListener,
                                                GoogleMap.OnMapClickListener,
                                             GoogleMap.OnMapLongClickListener,
                                        GoogleMap.OnCameraMoveStartedListener,
                                        GoogleMap.OnCameraIdleListener,
                                            GoogleMap.OnPolygonClickListener,
                                        MapCallbacks.DataListener,
                                   MapCallbacks.ListAdapterCallback {

    // Data Holders
    public static Map<String, Account> accountMap;

    // Static UI Resources (Shared across instances/tasks)
    public static Dialog statusDialog;
    public static AccountSettings cacheHolder;

    // Instance UI Components
    public AppCompatTextView infoTextView;

    // State Flags
    public long lastUpdateTime;
    public long lastRefreshTime;

    // System Receivers
    public BroadcastReceiver updateReceiver;

    public ListItemManager listAdapterHelper;

    public AppCompatTextView detailTextView;

    // Guards clearing of the notes adapter
    public final Object cacheLock = new Object();


    /**
     * Loads the notes of one vehicle off the UI thread and fills the notes list. Holds the
     * activity only weakly, so a running request does not keep a closed screen alive.
     */
    public static class EmptyTask extends AsyncTask<String, Void, List<NoteContainer.Note>> {

        public static final int TASK_ID = 0;

        public final WeakReference<Map_Activity> activityRef;


        @Override
        public List<NoteContainer.Note> doInBackground(String... params) {

            String carplate = params[0];

            // params[0] is the car plate. With no plate there is nothing to request, and the null
            // result leaves the list as cleared in onPreExecute.
            if (carplate == null || carplate.isEmpty()) return null;

            Map_Activity activity = activityRef.get();
            // The activity can be collected or destroyed while the task waits to run. Either case
            // ends the task with no result.
            if (activity == null || activity.isWindowDestroyed()) return null;

            ListItemManager helper = activity.listAdapterHelper;
            ListItemManager.LoadState loadState = activity.notesLoadState;
            // listAdapterHelper is created in onPreExecute, so it is expected to exist here. If it
            // is missing, this throws rather than failing later on its fields.
            Objects.requireNonNull(helper);

            // Fetch the notes of the vehicle and parse them
            List<NoteRecord> carNotes = null;
            // Without a load state no request is sent, and the task returns null as if no notes
            // were found.
            if (loadState != null) {
                loadState.loading = true;
                String path = "mobile/notes/vehicles/".concat(carplate);
                // A clone of the session settings is sent, so the request works on its own copy.
                // The last argument is only a label built from the request path.
                ServerApi.Response response = helper.serverApi.sendGet(helper.serverAddress,
                                                                       (AccountSettings) Session.settings.clone(), path,
                                                                       "getCarNotesAndParse_GET(".concat(path).concat(")"));
                // The loading flag is cleared after sendGet returns normally. If sendGet throws,
                // the flag stays true.
                loadState.loading = false;
                Map<String, Object> data = response.data;
                if (data != null) {
                    String received = (String) data.get("RECEIVED_DATA");
                    if (received != null && !received.isEmpty()) {
                        JSONArray array;
                        try {
                            // A body that is not a JSON array is logged and treated like an empty
                            // response.
                            array = new JSONArray(received);
                        } catch (JSONException e) {
                            Logger2.error("(parseCarNotes:JSONArray parse) ", e);
                            array = null;
                        }
                        if (array != null) {
                            carNotes = new ArrayList<>();
                            FieldMapper mapper = FieldMapper.defaults.mapper;
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    NoteRecord record = new NoteRecord();
                                    ListItemManager.fillNote(mapper, record, jsonObject);
                                    carNotes.add(record);
                                } catch (JSONException e) {
                                    Logger2.error("(parseCarNotes:JSONObject parse) ", e);
                                }
                            }
                        }
                    }
                }
            }

            // An empty parse result gives the same null as a failed request, and onPostExecute
            // then leaves the list unchanged.
            if (carNotes == null || carNotes.isEmpty()) return null;

            List<NoteContainer.Note> adapterNotes = new ArrayList<>();
            for (NoteRecord s : carNotes) {
                
                // created is in seconds and is scaled to milliseconds for display. For example,
                // 1000 becomes 1000000 ms.
                NoteContainer.Note newItem = new NoteContainer.Note(s.id,s.created, 
                                                                    activity.sharedHelper.formatDateTime(s.created * 1000L),
                                                                    s.createdBy,
                                                                    s.title,
                                                                    s.content);
                adapterNotes.add(newItem);
            }
            
            return adapterNotes;
        }
        

        @Override
        public void onPostExecute(List<NoteContainer.Note> adapterNotes) {
            
            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }    
            
            // The progress view is hidden on every result, including null.
            activity.findViewById(R.id.notesProgress).setVisibility(View.GONE);
            
            if (adapterNotes != null) {
                // When applyItems returns true it has handled the items, and the manual adapter
                // refresh below is skipped.
                if (activity.listAdapterHelper.applyItems(adapterNotes)) return;
                
                // 1. Clear old data
                if (activity.listAdapterHelper.adapter != null) {
                    // Clearing first keeps addAll from adding to notes left over from an earlier
                    // run.
                    activity.listAdapterHelper.adapter.clear();
                }
                // 2. Add new data
                activity.listAdapterHelper.adapter.addAll(adapterNotes);

                activity.listAdapterHelper.adapter.notifyDataSetChanged();
                
                //request layout
                activity.listAdapterHelper.listView.post(new MapUpdateTask(activity,
                                                                           11));
            }
        }
        

        /**
         * Runs on the UI thread before the background load starts. It makes sure the helper exists
         * for doInBackground and empties the list from the previous vehicle.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }

            // 1. Initialize if null (e.g. fresh start)
            if (activity.listAdapterHelper == null) {
                // Use 'activity' here, not 'Map_Activity.this'
                activity.listAdapterHelper = new ListItemManager(activity,
                                                                 (ListView) activity.findViewById(R.id.notesList),
                                                                 activity.new ItemLongClickListener());
            }

            // 2. Clear data if adapter is ready
            if (activity.listAdapterHelper.adapter != null) {
                // adapter is read again inside the lock, because the check above was made without
                // holding cacheLock.
                synchronized (activity.cacheLock) {
                    ArrayAdapter adapter = activity.listAdapterHelper.adapter;
                    if (adapter != null) {
                        adapter.clear();
                    }
                }
                // The list is refreshed after the lock is released, so the lock is held only for
                // the clear itself.
                activity.listAdapterHelper.adapter.notifyDataSetChanged();
            }
        }


        public EmptyTask(Map_Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }    
    
}
