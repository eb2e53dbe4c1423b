/*
 * Deletes a location note or a vehicle note on the server, then hands follow-up work to the UI
 * thread. Each method builds a request path from the note id with this installation's id as the
 * deviceId query parameter. It sends the path through the map activity's list adapter helper, with
 * a clone of the session account settings. Only response code 200 counts as success. Any other
 * code shows an error dialog only when the caller asks for one and no relogin is under way.
 */
package app.ui;

import valvirel.MapSyncTask;
import android.content.DialogInterface;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

public class NoteDeleter {
    public final Map_Activity mapActivity;
    public final ServerApi serverApi;

    public NoteDeleter(Map_Activity activity) {
        okhttp3.OkHttpClient httpClient = ServerApi.httpClient.client;
        this.serverApi = ServerApi.ServerApiHolder.INSTANCE;
        this.mapActivity = activity;
    }

    /**
     * For noteId "42" and install id "abc" the path becomes
     * "mobile/notes/locations/42?deviceId=abc"; the last argument wraps that path as a descriptive
     * label.
     */
    public void deleteLocationNote(boolean showErrorDialog, String noteId, DialogInterface dialogInterface) {
        String path = "mobile/notes/locations/".concat(noteId).concat("?").concat("deviceId").concat("=")
                .concat(Installation.installId);
        if (this.mapActivity.listAdapterHelper.lock.deleteDataByApiCommand(this.mapActivity.listAdapterHelper.context,
                (AccountSettings) Session.accountSettings.clone(), path,
                "deleteMapNote(".concat(path).concat(")")).code == 200) {
            // The MapSyncTask gets this deleter, the note id and the dialog, and runs on the UI
            // thread.
            this.mapActivity.runOnUiThread(new MapSyncTask(this, noteId, dialogInterface));
        } else if (showErrorDialog && !this.serverApi.reloginInProgress) {
            new MessageDialog().showSimpleDialogIfActive(this.mapActivity, this.mapActivity.getString(R.string.noteRemoving), this.mapActivity.getString(R.string.noteRemovingError), this.mapActivity.getString(R.string.close));
        }
    }

    public void deleteVehicleNote(boolean showErrorDialog, NoteModels.NoteItem noteItem) {
        // Vehicle notes are addressed by the note's id, as location notes are.
        String path = "mobile/notes/vehicles/".concat(noteItem.id).concat("?").concat("deviceId").concat("=")
                .concat(Installation.installId);
        if (this.mapActivity.listAdapterHelper.lock.deleteDataByApiCommand(this.mapActivity.listAdapterHelper.context,
                (AccountSettings) Session.accountSettings.clone(), path,
                "deleteCarNote(".concat(path).concat(")")).code == 200) {
            // On success the whole note item, not just its id, goes to the runnable on the UI
            // thread.
            this.mapActivity.runOnUiThread(new ActionRunnable(this, noteItem));
        } else if (showErrorDialog && !this.serverApi.reloginInProgress) {
            new MessageDialog().showSimpleDialogIfActive(this.mapActivity, this.mapActivity.getString(R.string.noteRemoving), this.mapActivity.getString(R.string.noteRemovingError), this.mapActivity.getString(R.string.close));
        }
    }
}
