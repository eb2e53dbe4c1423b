/*
 * Runs one of two map-note jobs, chosen by the state that the constructor sets: state 0 saves an
 * edited note on the server, and any other state adds a new note marker to the map. The generic
 * fields carry different types in each state, and run casts them back before use. The save path
 * sends the note JSON, stops early if a relogin is in progress, then either updates the marker and
 * shows a snackbar or logs the failure and shows an error dialog, and then dismisses the edit
 * dialog. The add path builds the marker under the activity's notesLock and appends it to the
 * activity's notes list.
 */
package app.ui;

import app.RouteMarkerTag;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public final class MapNoteTask implements Runnable {
    /**
     * The first constructor sets 0 and the second sets 1; any non-zero value takes the default
     * (add) branch.
     */
    public final int state;
    public final Map_Activity activity;
    /**
     * Holds the MapMarkerItem in state 0 and the note's content String in state 1.
     */
    public final Object payload;
    /**
     * Holds the note JSONObject in state 0 and the LatLng position in state 1.
     */
    public final Object extra;
    /**
     * Holds the MessageDialog in state 0 and the marker title String in state 1.
     */
    public final Object target;
    /**
     * Holds the edited content in state 0 and the note uid in state 1.
     */
    public final String text;
    /**
     * A time in seconds; the add path multiplies it by 1000L to format it.
     */
    public final int created;

    @Override
    public final void run() {
        // 0: save an edited note on the server; otherwise: put a new note marker on the map
        switch (state) {
            case 0: {
                Map_Activity activity = this.activity;
                MapMarkerItem marker = (MapMarkerItem) payload;
                JSONObject noteInfo = (JSONObject) extra;
                int created = this.created;
                String content = text;
                MessageDialog dialogHelper = (MessageDialog) target;

                ListItemManager listItemManager = activity.listAdapterHelper;
                String noteId = marker.id;
                String body = noteInfo.toString();
                // For note id "42" this builds "mobile/notes/locations/42?deviceId=" followed by
                // the install id.
                String path = "mobile/notes/locations/".concat(noteId).concat("?").concat("deviceId").concat("=")
                        .concat(Installation.installId);
                ServerApi.ApiResult apiResult = listItemManager.lock.putData(listItemManager.context,
                        (AccountSettings) Session.accountSettings.clone(), path, body,
                        "updateMapNote(".concat(path).concat(")"));
                // If a relogin is in progress when the request returns, the task leaves at once:
                // the marker keeps its old values and the dialog stays open.
                if (activity.clickHelper.reloginInProgress) {
                    return;
                }
                // Only 200 counts as success, so any other code, including other 2xx codes, takes
                // the error branch and leaves the marker unchanged.
                if (apiResult.code == 200) {
                    activity.sharedHelper.hideKeyboard(activity, false, null);
                    // The marker takes the new time and content only after the server has accepted
                    // them.
                    marker.created = created;
                    marker.content = content;
                    MessageBar.makeSnackbar(activity.findViewById(R.id.mainView), activity.getString(R.string.changesHasBeenSucessfullySaved), 0).show();
                }
                else {
                    Logger2.error("(showMapNoteWindow:onClick) " + apiResult.code + " : " + apiResult.errorMessage, null);
                    new MessageDialog().showSimpleDialogIfActive(activity
                            ,activity.getString(R.string.noteEditing)
                            ,activity.getString(R.string.noteSaveChangesError)
                            ,activity.getString(R.string.close)
                    );
                }
                // Runs after both success and failure, so the edit dialog closes either way; only
                // the relogin return leaves it open.
                dialogHelper.dialog.dismiss();
                break;
            }
            default: {
                Map_Activity activity = this.activity;
                String noteUid = text;
                int created = this.created;
                String contentText = (String) payload;
                LatLng point = (LatLng) extra;

                String title = (String) target;

                // Holding notesLock makes the lazy list creation and the add one step for other
                // code that locks the same object.
                synchronized (activity.notesLock) {
                    // The list is created on the first note added.
                    if (activity.notes == null) {
                        activity.notes = new ArrayList<>();
                    }
                    MapMarkerItem noteMarker = new MapMarkerItem();
                    noteMarker.id = noteUid;
                    noteMarker.created = created;
                    noteMarker.content = contentText;
                    noteMarker.position = point;

                    noteMarker.title = title;
                    // The anchor (0.5, 1) puts the bottom centre of the icon on the note's
                    // position.
                    noteMarker.marker = activity.googleMap.addMarker(new MarkerOptions()
                            .position(noteMarker.position)
                            .anchor(0.5f, 1f));
                    noteMarker.marker.setTag(new RouteMarkerTag((byte) 7));
                    // The long multiplication avoids int overflow; for example, created 1000
                    // becomes 1000000 ms.
                    noteMarker.marker.setSnippet(activity.sharedHelper.formatDateTime(noteMarker.created * 1000L));
                    noteMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.note_icon));
                    // Z-index 2 draws the note above markers with a lower z-index.
                    noteMarker.marker.setZIndex(2f);
                    activity.notes.add(noteMarker);
                }
            }
        }
    }

    public MapNoteTask(Map_Activity activity, MapMarkerItem marker, JSONObject noteInfo, int created, String content, MessageDialog dialogHelper) {
        state = 0;
        this.activity = activity;
        payload = marker;
        extra = noteInfo;
        this.created = created;
        text = content;
        target = dialogHelper;
    }

    public MapNoteTask(Map_Activity activity, String uid, int created, String text, LatLng latLng, String title) {
        state = 1;
        this.activity = activity;
        this.text = uid;
        this.created = created;
        payload = text;
        extra = latLng;
        target = title;
    }
}
