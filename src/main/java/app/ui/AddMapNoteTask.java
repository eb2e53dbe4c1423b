/*
 * Builds a note payload from the given text and map position, posts it to the server's notes
 * endpoint, and then either reports a problem in a dialog or asks the map screen to draw the new
 * note's marker. All inputs are fixed at construction, and run does the whole exchange in one
 * pass. Each failure path dismisses the note window before showing its message. A destroyed screen
 * or a response without data ends the run with no message.
 */
package app.ui;

import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class AddMapNoteTask implements Runnable {

    public final Map_Activity activity;
    public final String noteText;
    public final LatLng location;
    public final app.ui.MessageDialog noteWindow;
    /**
     * Passed through unchanged to showMarkerOnUi.
     */
    public final int index;

    public AddMapNoteTask(Map_Activity activity, String noteText, LatLng location, app.ui.MessageDialog noteWindow, int index) {
        this.activity = activity;
        this.noteText = noteText;
        this.location = location;
        this.noteWindow = noteWindow;
        this.index = index;
    }

    @Override
    public final void run() {
        Map_Activity activity = this.activity;
        String noteText = this.noteText;
        LatLng location = this.location;
        app.ui.MessageDialog noteWindow = this.noteWindow;
        int index = this.index;

        List<Vehicle> vehicles = Map_Activity.vehicles;

        Objects.requireNonNull(activity);
        JSONObject noteJSON = new JSONObject();

        try {
            noteJSON.put("title", activity.getString(R.string.titleNote));
            noteJSON.put("content", noteText);

            JSONObject geometryJSON = new JSONObject();
            // The point is stored twice, as x/y in longitude, latitude order and as coordinates in
            // latitude, longitude order; for LatLng(52.2, 21.0) this gives x=21.0, y=52.2,
            // coordinates [52.2, 21.0].
            geometryJSON.put("x", location.longitude);
            geometryJSON.put("y", location.latitude);
            geometryJSON.put("type", "Point");

            JSONArray array = new JSONArray();
            array.put(location.latitude).put(location.longitude);
            geometryJSON.put("coordinates", array);

            noteJSON.put("position", geometryJSON);
        } catch (JSONException e) {
            // The note window is closed first so the error dialog is not shown on top of it.
            noteWindow.dialog.dismiss();
            app.ui.Logger2.error("(addMapNoteWindow:JSONObject parse) ", e);
            new app.ui.MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.noteSending), activity.getString(R.string.noteComposingError), activity.getString(R.string.close));
            return;
        }

        ListItemManager noteMarker = activity.listAdapterHelper;
        // Created only on first use and stored on the activity, so later tasks reuse the same
        // manager and its lock for their requests.
        if(noteMarker == null)
            noteMarker = activity.listAdapterHelper = new ListItemManager(activity, (ListView)activity.findViewById(R.id.notesList), activity.new ItemLongClickListener());

        Objects.requireNonNull(noteMarker);
        // The install id goes in the deviceId query parameter.
        String addNoteRequest = "mobile/notes/locations" + "?" +"deviceId" + "=" + Installation.installId;
        // The note JSON is sent as its string form, and the call's code and data decide which
        // branch below runs.
        ServerApi.ApiResult apiResultAddNote = noteMarker.lock.getDataByApiCommand(noteMarker.context, (AccountSettings)Session.accountSettings.clone(), addNoteRequest, noteJSON.toString(), "addMapNote(" + addNoteRequest + ")");

        // The screen is no longer shown, so nothing is reported
        if(activity.isWindowDestroyed())
            return;

        // Any code other than 200 is treated as a failure, including other 2xx codes.
        if (apiResultAddNote.code != 200) {
            noteWindow.dialog.dismiss();
            app.ui.Logger2.error("(addMapNoteWindow:addMapNote) " + apiResultAddNote.code + " : " + apiResultAddNote.errorMessage, null);

            new app.ui.MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.noteSending), activity.getString(R.string.noteSendingError), activity.getString(R.string.close));
            return;
        }

        Map<String, Object> dictionary = apiResultAddNote.data;
        // Null data ends the run silently and leaves the note window open.
        if(dictionary == null)
            return;

        // The server's reply text under RECEIVED_DATA is what the marker is later built from.
        String noteJSON2 = (String)dictionary.get("RECEIVED_DATA");
        if (noteJSON2 == null || noteJSON2.isEmpty()) {
            noteWindow.dialog.dismiss();
            app.ui.Logger2.error("(addMapNoteWindow: noteJSON == null || noteJSON.isEmpty())", null);
            new app.ui.MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.noteAdding), activity.getString(R.string.noteComposingError), activity.getString(R.string.close));
            return;
        }

        // When notes are switched off in the view settings, the note has been sent but no marker
        // is drawn; the user is told to enable notes to see it.
        if(activity.carViewSettings.notes == 0)
        {
            noteWindow.dialog.dismiss();

            new app.ui.MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.noteAdding), activity.getString(R.string.toSeeOnTheMapEnableNotes), activity.getString(R.string.close));
            return;
        }

        // The note window is not dismissed on this success path.
        activity.showMarkerOnUi(noteJSON2, activity.getString(R.string.titleNote), index, noteText, location);
    }
}
