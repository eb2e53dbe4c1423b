package app.ui;

import android.view.View;
import android.widget.AdapterView;

import valvirel.LoginActivity;

/**
 * Maps a tapped row to the saved item at the same index in Session.accounts.
 */
public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    public final LoginActivity owner;

    public ListItemClickListener2(final LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        int selectionMode = LoginActivity.DEFAULT_FLAG;
        // Positions past the end of savedItems are ignored, so an empty list never selects
        // anything.
        if (position <= Session.accounts.size() - 1) {
            owner.loadAccount(Session.accounts.get(position));
        }
    }
}
