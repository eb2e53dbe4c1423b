/*
 * Packages one of three note actions as a Runnable, with the constructor that is used fixing the
 * mode. Modes 0 and 1 show a message dialog for a vehicle note through a Context or an Activity.
 * Mode 2 sends the edited note text with putData. On a 200 code it posts a MapSyncTask to the
 * activity's UI thread; otherwise it closes the dialog and shows an error. The two owner fields
 * hold different types in each mode, and run casts them back according to mode.
 */
package app.ui;

import valvirel.MapSyncTask;
import android.app.Activity;
import android.content.Context;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;

import pl.renrovel.seris_smart_gps.R;

public final class NoteSaveTask implements Runnable {

    // selects the action performed by run()
    public final int mode;

    /**
     * Holds the Context, the Activity or the ItemLongClickListener, depending on mode. run casts
     * it to the matching type, so a mode that does not agree with this field throws
     * ClassCastException.
     */
    public final Object ownerOne;
    /**
     * Holds the vehicle id String in modes 0 and 1 and the NoteItem in mode 2.
     */
    public final Object ownerTwo;
    public final String noteText;
    public final String vehicleName;
    public final MessageDialog dialog;

    public NoteSaveTask(final MessageDialog dialog, final Context callback, final String noteText, final String vehicleName, final String vehicleId) {
        this.mode = 0;
        this.dialog = dialog;
        this.ownerOne = callback;
        this.ownerTwo = vehicleId;
        this.noteText = noteText;
        this.vehicleName = vehicleName;
    }

    public NoteSaveTask(final MessageDialog dialog, final Activity listener, final String noteText, final String vehicleName, final String vehicleId) {
        this.mode = 1;
        this.dialog = dialog;
        this.ownerOne = listener;
        this.ownerTwo = vehicleId;
        this.noteText = noteText;
        this.vehicleName = vehicleName;
    }

    /**
     * The mode 2 constructor takes its arguments in a different order from the other two, with the
     * dialog last.
     */
    public NoteSaveTask(final Map_Activity.ItemLongClickListener callback, final NoteModels.NoteItem noteItem, final String noteText, final String vehicleName, final MessageDialog dialog) {
        this.mode = 2;
        this.ownerOne = callback;
        this.ownerTwo = noteItem;
        this.noteText = noteText;
        this.vehicleName = vehicleName;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                this.dialog.showMessageDialog((Context) this.ownerOne, this.noteText, this.vehicleName, false, true, false, null, (String) this.ownerTwo, null, null, null, null);
                break;

            case 1:
                this.dialog.showMessageDialog((Activity) this.ownerOne, this.noteText, this.vehicleName, false, true, false, null, (String) this.ownerTwo, null, null, null, null);
                break;

            case 2:
                Map_Activity.ItemLongClickListener callback = (Map_Activity.ItemLongClickListener) this.ownerOne;
                NoteModels.NoteItem noteItem = (NoteModels.NoteItem) this.ownerTwo;
                ListItemManager helper = callback.outer.listAdapterHelper;

                // For note id "7" this builds "mobile/notes/vehicles/7?deviceId=<device id>".
                // String.concat throws NullPointerException if either value is null.
                String path = "mobile/notes/vehicles/".concat(noteItem.id).concat("?")
                        .concat("deviceId").concat("=")
                        .concat(Installation.installId);
                // Passes a clone of the session account settings. Any code other than exactly 200,
                // such as 201 or 204, counts as failure.
                boolean result = helper.lock.putData(helper.context,
                        (AccountSettings) Session.accountSettings.clone(), path, this.noteText,
                        "updateCarNote(".concat(path).concat(")")).code == 200;
                if (result) {
                    // On success the note and the vehicle name go to a MapSyncTask, which runs on
                    // the activity's UI thread.
                    callback.outer.runOnUiThread(new MapSyncTask(callback, noteItem, this.vehicleName));
                } else if (!callback.outer.clickHelper.reloginInProgress) {
                    this.dialog.dialog.dismiss();
                    new MessageDialog().showSimpleDialogIfActive(callback.outer, callback.outer.getString(R.string.noteEditing), callback.outer.getString(R.string.noteSaveChangesError), callback.outer.getString(R.string.close));
                }

                break;

        }
    }
}
