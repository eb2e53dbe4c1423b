/*
 * On a click, it closes the dialog, reads the edited text and builds a JSON object with the note's
 * id, title, new content and a position object taken from its marker. If building the JSON throws,
 * it closes the note dialog, logs the error, shows an error message and stops. Otherwise the JSON,
 * a timestamp in whole seconds and the raw text go to MapNoteTask, which runs on its own thread so
 * the click handler returns at once.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

/**
 * Saves an edited map note: builds its JSON on the UI thread and hands it to MapNoteTask on a new
 * thread.
 */
public final class NoteSaveClickListener implements View.OnClickListener {
    public final Map_Activity activity;
    public final DialogInterface dialog;
    public final MessageDialog noteDialog;
    public final MapMarkerItem note;

    @Override public final void onClick(View view) {
        Map_Activity activity = this.activity;
        DialogInterface dialog = this.dialog;
        MessageDialog noteDialog = this.noteDialog;
        MapMarkerItem note = this.note;
        // A null activity fails here, before any dialog is dismissed.
        Objects.requireNonNull(activity);
        dialog.dismiss();
        // The text comes from noteDialog's own view, not from the dismissed dialog interface.
        String content = ((AppCompatEditText) noteDialog.dialog.findViewById(R.id.customAlert_editText))
                .getText().toString();
        JSONObject noteJson = new JSONObject();
        // Milliseconds are divided down to whole seconds, so 1700000000123 ms becomes 1700000000.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        try {
            noteJson.put("id", note.id);
            noteJson.put("title", note.title);
            noteJson.put("content", content);
            JSONObject position = new JSONObject();
            // x holds the longitude and y the latitude, while the coordinates array below is
            // ordered latitude then longitude.
            position.put("x", note.marker.getPosition().longitude);
            position.put("y", note.marker.getPosition().latitude);
            position.put("type", "Point");
            JSONArray coordinates = new JSONArray();
            coordinates.put(note.marker.getPosition().latitude)
                    .put(note.marker.getPosition().longitude);
            position.put("coordinates", coordinates);
            noteJson.put("position", position);
        } catch (JSONException e) {
            noteDialog.dialog.dismiss();
            Logger2.error("(showMapNoteWindow:onClick:JSONObject parse) ", e);
            new MessageDialog().showSimpleDialogIfActive(activity,
                    activity.getString(R.string.noteEditing),
                    activity.getString(R.string.noteComposingError),
                    activity.getString(R.string.close));
            return;
        }
        // Send the edited note in the background.
        new Thread(new MapNoteTask(activity, note, noteJson, timestamp, content, noteDialog)).start();
    }

    public NoteSaveClickListener(Map_Activity activity, DialogInterface dialogInterface, MessageDialog messageDialog, MapMarkerItem note) {
        this.activity = activity;
        this.dialog = dialogInterface;
        this.noteDialog = messageDialog;
        this.note = note;
    }
}
