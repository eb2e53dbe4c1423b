/*
 * Runnable that carries one of two deletions to run later against a NoteDeleter: mode 0 calls
 * deleteLocationNote with the key, and every other mode first resolves the key to a note and then
 * calls deleteVehicleNote; both calls pass false.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.helpers.ListItemManager;

public final class DispatchTask2 implements Runnable {
    public final NoteDeleter callback;

    public final String key;

    public final int mode;

    public DispatchTask2(NoteDeleter callback, String key, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                this.callback.deleteLocationNote(false, this.key, null);
                break;
            default:
                NoteDeleter callback = this.callback;
                String key = this.key;
                // No deletion happens when the list helper is null or has no item for the key.
                ListItemManager listManager = callback.mapActivity.listAdapterHelper;
                if (listManager != null) {
                    NoteModels.NoteItem note = listManager.findItem(key);
                    if (note != null) {
                        callback.deleteVehicleNote(false, note);
                    }
                }
        }
    }
}
