/*
 * Applies one note event, held as a JSON object, to a map activity reached through the handler,
 * choosing the work by the action code given at construction. Action 0 places a marker built from
 * the note's id, title, creation time, content and position. Action 1 builds a note item with a
 * formatted date and posts it to the UI thread. Any other code looks up an existing list item by
 * id and posts it with the new content. Missing or null JSON fields fall back to an empty string
 * or 0.
 */
package app.ui;

import valvirel.MapSyncTask;
import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoteUpdateTask implements Runnable {
    public final int action;
    public final NoteDeleter handler;
    public final JSONObject json;

    public NoteUpdateTask(NoteDeleter noteDeleter, JSONObject json, int action) {
        this.action = action;
        this.handler = noteDeleter;
        this.json = json;
    }

    @Override
    public final void run() {
        // Serves as the empty default for every string field and is then overwritten with the
        // title, or in the default branch the content, so it carries the value passed on.
        String str = "";
        switch (this.action) {
            case 0: {
                NoteDeleter noteDeleter = this.handler;
                JSONObject note = this.json;
                Objects.requireNonNull(noteDeleter);
                String id = (note == null || note.isNull("id")) ? str : note.optString("id", str);
                int created = (note == null || note.isNull("created")) ? 0 : note.optInt("created", 0);
                String content = (note == null || note.isNull("content")) ? str : note.optString("content", str);
                if (!(note == null || note.isNull("title"))) {
                    str = note.optString("title", str);
                }
                JSONObject position;
                try {
                    // Unlike the other fields, position is required: getJSONObject throws when it
                    // is absent or not an object, and the event is then logged and dropped without
                    // a marker.
                    position = note.getJSONObject("position");
                } catch (JSONException e) {
                    Logger2.error("(handleSSENotes:METHOD_CREATE:JSONObject parse) ", e);
                    return;
                }
                // Latitude comes from y and longitude from x, each 0.0 when missing or null.
                LatLng latLng = new LatLng(
                        (position == null || position.isNull("y")) ? 0.0d : position.optDouble("y", 0.0d),
                        (position == null || position.isNull("x")) ? 0.0d : position.optDouble("x", 0.0d));
                noteDeleter.mapActivity.showMarkerOnUi(id, str, created, content, latLng);
                return;
            }
            case 1: {
                NoteDeleter noteDeleter = this.handler;
                JSONObject note = this.json;
                Objects.requireNonNull(noteDeleter);
                String id = (note == null || note.isNull("id")) ? str : note.optString("id", str);
                int created = (note == null || note.isNull("created")) ? 0 : note.optInt("created", 0);
                String content = (note == null || note.isNull("content")) ? str : note.optString("content", str);
                if (note != null && !note.isNull("title")) {
                    str = note.optString("title", str);
                }
                // created is in seconds; widening to long before multiplying by 1000 avoids int
                // overflow, so 60 becomes 60000 milliseconds before formatting.
                NoteModels.NoteItem noteItem = new NoteModels.NoteItem(id, created, DateFormat.format("dd-MM-yyyy HH:mm:ss", ((long) created) * 1000).toString(), "", str, content);
                Map_Activity mapActivity = noteDeleter.mapActivity;
                mapActivity.runOnUiThread(new MapSyncTask(mapActivity, noteItem, id));
                return;
            }
            default: {
                NoteDeleter noteDeleter = this.handler;
                JSONObject note = this.json;
                ListItemManager listItemManager = noteDeleter.mapActivity.listAdapterHelper;
                // With no list helper, or no item matching the id, the event is ignored.
                if (listItemManager != null) {
                    String id = (note == null || note.isNull("id")) ? str : note.optString("id", str);
                    if (!(note == null || note.isNull("content"))) {
                        str = note.optString("content", str);
                    }
                    NoteModels.NoteItem foundItem = listItemManager.findItem(id);
                    if (foundItem != null) {
                        noteDeleter.mapActivity.runOnUiThread(new MapSyncTask(noteDeleter, foundItem, str));
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
