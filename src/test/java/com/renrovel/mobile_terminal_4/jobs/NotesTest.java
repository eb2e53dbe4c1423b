/*
 * Checks notes in Map_Activity against the fake server's JSON. Vehicle notes in the bottom panel
 * are listed, added, edited and copied through a long-press popup menu, and removed. Location
 * notes appear as map markers, are edited and removed through a dialog, and also arrive as
 * published events. When a note is already gone from the server, saving and removing both fail.
 * The row, menu, popupList and noteDialog helpers read list rows and reach the popup and dialog
 * windows that the taps open.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;

/** A vehicle's notes on the bottom panel; location notes on the map. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * n1 belongs to vehicle v1 and has no position, so it shows only in that vehicle's list; m1
     * has a position and no vehicle, so it is the location note. The single quotes become double
     * quotes and the notes go in front of the translations key.
     */
    static final String NOTES = SignIn.DATA.replace("\"translations\"", ("'notes': [{'id': 'n1', 'vehicleId': 'v1', 'title': 'Note',"
            + " 'content': 'Check the tyres', 'created': 1735725600, 'createdBy': 'Jan Kowalski'}, {'id': 'm1', 'title': 'Note',"
            + " 'content': 'Gate code 1234', 'created': 1735725600, 'createdBy': 'Jan Kowalski', 'position': {'x': 21.05, 'y': 52.25, 'type': 'Point'}}],"
            + " \"translations\"").replace('\'', '"'));

    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void vehicleNotesAreListedAddedEditedAndRemoved() throws Exception {
        SignIn.signedIn(NOTES, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        map.googleMap.clickMarker(Map_Activity.vehicles.get(0).marker);
        SignIn.until(() -> map.selectedCar != null);
        map.findViewById(R.id.notesBtn).performClick();
        ListView notes = map.findViewById(R.id.notesList);
        // Only n1 belongs to v1, so the list holds one row.
        SignIn.until(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 1);
        assertEquals("Check the tyres", row(notes, 0, R.id.msgBody));

        View panel = map.findViewById(R.id.note_mainView);
        ((EditText) panel.findViewById(R.id.msgsBodyWrite)).setText("Load at 8");
        SignIn.tap(panel.findViewById(R.id.send)); // the input row lies in the window
        // This is the server's own array, so its size can be watched as the app adds to it: two
        // notes at the start, three after sending.
        JsonArray kept = SignIn.server.data.getAsJsonArray("notes");
        SignIn.until(() -> kept.size() == 3 && notes.getAdapter().getCount() == 2);
        assertEquals("v1", kept.get(2).getAsJsonObject().get("vehicleId").getAsString());
        assertEquals("Load at 8", kept.get(2).getAsJsonObject().get("content").getAsString());

        // Row 0 is n1, which is also index 0 in the server array, where the edit is checked.
        menu(notes, 0, R.id.editNote);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.customAlert_editText)).setText("Tyres changed");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.until(() -> "Tyres changed".equals(kept.get(0).getAsJsonObject().get("content").getAsString()));
        SignIn.until(() -> "Tyres changed".equals(row(notes, 0, R.id.msgBody)));
        // The copy comes after the edit, so the clipboard must hold the new text.
        menu(notes, 0, R.id.copyNote);
        ClipboardManager clipboard = map.getSystemService(ClipboardManager.class);
        assertEquals("Tyres changed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(notes, 0, R.id.removeNote);
        SignIn.dialog(map.getString(R.string.remove_questionMark)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the removal the server holds m1 and the new note, and the list shows only the new
        // one.
        SignIn.until(() -> kept.size() == 2 && notes.getAdapter().getCount() == 1);
        assertEquals("Load at 8", row(notes, 0, R.id.msgBody));
    }

    @Test
    public void locationNotesAreShownEditedAndRemovedOnTheMap() throws Exception {
        SignIn.signedIn(NOTES, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        map.findViewById(R.id.mapShowSettings).performClick();
        // The notes toggle is pressed while it is clicked, as in MapTest.tap, to show the location
        // notes.
        ToggleButton shown = ShadowDialog.getLatestDialog().findViewById(R.id.mapSettings_notes);
        shown.setPressed(true);
        shown.performClick();
        SignIn.until(() -> map.googleMap.markers.size() == 3);
        Marker note = map.googleMap.markers.get(2);
        // m1's y 52.25 becomes the latitude and its x 21.05 the longitude.
        assertEquals(52.25, note.getPosition().latitude, 1e-6);
        assertEquals(21.05, note.getPosition().longitude, 1e-6);

        map.googleMap.clickMarker(note);
        AlertDialog edit = noteDialog();
        EditText text = edit.findViewById(R.id.customAlert_editText);
        assertEquals("Gate code 1234", text.getText().toString());
        text.setText("Gate code 4321");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Index 1 is m1; the edit changes only its content and keeps the position.
        JsonObject kept = SignIn.server.data.getAsJsonArray("notes").get(1).getAsJsonObject();
        SignIn.until(() -> "Gate code 4321".equals(kept.get("content").getAsString()));
        assertEquals(52.25, kept.getAsJsonObject("position").get("y").getAsDouble(), 1e-6);

        map.googleMap.clickMarker(note);
        // The neutral button removes the note, once its confirmation is accepted.
        noteDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        SignIn.dialog(map.getString(R.string.remove_questionMark)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        assertEquals(1, SignIn.server.data.getAsJsonArray("notes").size());

        // a location note added on another device comes through the event stream, at its place
        SignIn.server.publish(JsonParser.parseString("{'method': 'CREATE', 'dataType': 'NOTES', 'objectId': 'n-9', 'object': {'id': 'n-9', 'title': 'Dock',"
                + " 'content': 'Dock 2', 'created': 1700000000, 'position': {'x': 21.3, 'y': 52.4}}}").getAsJsonObject());
        // The new marker is placed from the event's position: 21.3 longitude, 52.4 latitude.
        SignIn.until(() -> map.googleMap.markers.size() == 3);
        assertEquals(52.4, map.googleMap.markers.get(2).getPosition().latitude, 1e-6);
        assertEquals(21.3, map.googleMap.markers.get(2).getPosition().longitude, 1e-6);
    }

    @Test
    public void aNoteRemovedElsewhereCannotBeSavedNorRemovedAndStaysShown() throws Exception {
        SignIn.signedIn(NOTES, "anna", "secret");
        // Setting map_notes to 1 before the map opens shows the notes without the settings dialog,
        // hence three markers at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("routeAnimation_map_cfg", 0).edit().putInt("map_notes", 1).commit(); // notes shown
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 3);
        // The note is removed from the server only, so the app still holds it.
        SignIn.server.data.getAsJsonArray("notes").remove(1); // removed on another device

        Marker note = map.googleMap.markers.get(2);
        map.googleMap.clickMarker(note);
        noteDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.dialog(map.getString(R.string.noteSaveChangesError)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        map.googleMap.clickMarker(note);
        noteDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        SignIn.dialog(map.getString(R.string.remove_questionMark)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.dialog(map.getString(R.string.noteRemovingError));
        // After both failures the marker stays, and map.notes still holds the note.
        assertTrue(map.googleMap.markers.contains(note));
        assertEquals(1, map.notes.size());
    }

    /** The preview and edit dialog a tap on a note marker opens. */
    static AlertDialog noteDialog() throws InterruptedException {
        SignIn.idle(); // its buttons get their listeners once it is shown
        // Waits until the latest dialog is showing and has its edit field, so that the caller gets
        // the note dialog and not an earlier one.
        SignIn.until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.customAlert_editText) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String row(ListView list, int position, int id) {
        // A fresh row is built from the adapter, with no view to reuse, so its text can be read
        // whether or not the list is laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a note and picks an item of the popup menu it opens. */
    static void menu(ListView list, int position, int item) {
        // Before layout the list has no child views, so getChildAt would give null; 1000×2000 is
        // room for the rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).findViewById(R.id.msgLayout).performLongClick();
        SignIn.idle();
        // The popup menu opens in a window of its own, and the most recently added root is taken
        // as that popup.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView items = popupList(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) items.performItemClick(null, i, 0);
        // Lets the chosen menu action run before the caller asserts.
        SignIn.idle();
    }

    static ListView popupList(View view) {
        // Depth-first: the first ListView found wins, and null comes back if there is none; a view
        // that is not a ViewGroup ends the loop at once.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = popupList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
