/*
 * Manages a list view of note items and parses note and map-marker data from JSON. The constructor
 * stores the context, list view and long-click listener and takes the shared ServerApi instance.
 * initAdapter creates and attaches the NoteModels adapter once, and findItem searches it by id
 * while holding the lock on its items. The static parsers fill a NoteRecord from JSON fields, and
 * parseMarkerMessage also reads a nested position into a LatLng.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import app.ui.MapMarkerItem;
import app.ui.NoteModels;
import app.ui.NoteRecord;

import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemManager {

    public final Context context;
    public ListView listView;
    /**
     * Null until initAdapter runs, and findItem returns null while it is null.
     */
    public NoteModels adapter;
    public final View.OnLongClickListener longClickListener;
    public final ServerApi lock;

    public static class LoadState {
        /**
         * Volatile, so a write from one thread is seen by readers on other threads without extra
         * locking.
         */
        public volatile boolean loaded;
    }

    public static class Config {
    }

    public ListItemManager(Context context,
                           ListView listView,
                           View.OnLongClickListener longClickListener) {
        OkHttpClient httpClient = ServerApi.httpClient.client;
        this.lock = ServerApi.ServerApiHolder.INSTANCE;
        this.context = context;
        this.listView = listView;
        this.longClickListener = longClickListener;
    }

    public static MapMarkerItem parseMarkerMessage(AppUtils appUtils,
            MapMarkerItem item, JSONObject o) throws JSONException {
        parseMessage(appUtils, item, o);
        // The position arrives as a JSON string inside the message, so it is read as text and
        // parsed again; a missing key or invalid JSON throws JSONException.
        JSONObject pos = new JSONObject(o.getString("position"));
        // LatLng takes latitude first, so y becomes latitude and x becomes longitude:
        // {"x":21.0,"y":52.2} gives LatLng(52.2, 21.0).
        item.position = new LatLng(
                appUtils.getDoubleOrZero(pos, "y"),
                appUtils.getDoubleOrZero(pos, "x")
        );
        return item;
    }

    public NoteModels.NoteItem findItem(String id) {
        // The field is read once into a local, so the null check and the loop use the same adapter
        // even if the field is reassigned meanwhile.
        NoteModels adapter = this.adapter;
        if (adapter == null || adapter.isEmpty()) return null;
        // Code that changes adapter.items should lock the same object, or the scan can see a list
        // in the middle of a change.
        synchronized (adapter.items) {
            for (int i = 0; i < adapter.getCount(); i++) {
                NoteModels.NoteItem item = adapter.getItem(i);
                // The first matching id wins and later duplicates are never reached; a null id
                // argument matches nothing.
                if (item != null && item.id.equals(id)) return item;
            }
        }
        return null;
    }

    public static NoteRecord parseMessage(AppUtils appUtils, NoteRecord item, JSONObject o) {
        item.id = appUtils.getStringOrEmpty(o, "id");
        item.content = appUtils.getStringOrEmpty(o, "content");
        item.title = appUtils.getStringOrEmpty(o, "title");
        item.created = appUtils.getIntOrDefaultPrimitive(o, "created", 0);
        item.createdBy = appUtils.getStringOrEmpty(o, "createdBy");
        return item;
    }

    /**
     * Returns true only on the first call; later calls ignore the given items and leave the
     * existing adapter unchanged.
     */
    public boolean initAdapter(List<NoteModels.NoteItem> items) {
        if (adapter == null) {
            adapter = new NoteModels(context, items, longClickListener);
            listView.setAdapter(adapter);
            return true;
        }
        return false;
    }
}
