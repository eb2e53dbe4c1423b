/*
 * Handles the popup menu shown for a list entry on the map screen: edit opens a text dialog
 * prefilled with the note, remove asks for confirmation first, and copy puts the note text on the
 * clipboard and reports the result in a snackbar. The entry is looked up by the position captured
 * at construction, so that position must still match the list view's item when a menu item is
 * clicked.
 */
package app.ui;

import androidx.appcompat.widget.PopupMenu;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public final class NoteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Map_Activity.ItemLongClickListener owner;
    public final int position;

    public NoteMenuListener(Map_Activity.ItemLongClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        View view;
        Map_Activity.ItemLongClickListener owner = this.owner;
        int position = this.position;
        Objects.requireNonNull(owner);
        int id = item.getItemId();
        if (id == R.id.editNote) {
            // The item at this position is cast to NoteItem, so it must be a note.
            NoteModels.NoteItem note = (NoteModels.NoteItem) owner.activity.listAdapterHelper.listView.getItemAtPosition(position);
            long nowTime = System.currentTimeMillis();
            MessageDialog dialogs = new MessageDialog();

            // The dialog instance and the note object are both handed to DialogClickHandler, which
            // receives the user's choice.
            dialogs.showEditTextDialogAsync(owner.activity, owner.activity.getString(R.string.noteEditing), owner.activity.sharedHelper.formatDateTime(nowTime), note.text.toString(), owner.activity.getString(R.string.writeNote), true, false, owner.activity.getString(R.string.save), owner.activity.getString(R.string.close), null, new DialogClickHandler(owner, dialogs, note), null, null);
        } else if (id == R.id.removeNote) {
            // Only the position is given to ConfirmClickListener, not the note itself.
            new MessageDialog().showMessageDialogAsync(owner.activity, owner.activity.getString(R.string.confirmation), owner.activity.getString(R.string.remove_questionMark), true, true, owner.activity.getString(R.string.remove), owner.activity.getString(R.string.cancel), null, new ConfirmClickListener(owner, position), null, null);
        } else if (id == R.id.copyNote) {
            ClipboardManager clipboard = (ClipboardManager) owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("A4M pojazd/urządzenie notatka", ((NoteModels.NoteItem) owner.activity.listAdapterHelper.listView.getItemAtPosition(position)).text));
                view = owner.activity.findViewById(R.id.mainView);
                // From here on, id is reused to hold the message string resource rather than the
                // menu item id.
                id = R.string.copiedToClipboard;
            } else {
                view = owner.activity.findViewById(R.id.mainView);
                id = R.string.errorWhileCopyToClipboard;
            }
            MessageBar.makeSnackbar(view, owner.activity.getString(id), 0).show();
        }
        // Returns true for every item, including ids matched by no branch, so the click always
        // counts as handled.
        return true;
    }
}
