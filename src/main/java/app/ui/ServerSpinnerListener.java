package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the owner's popup list selection again whenever the spinner selects a real item.
 */
public class ServerSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ServerSelectionHost owner;

    public ServerSpinnerListener(ServerSelectionHost owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Skips position -1 and a missing popup, which would otherwise throw.
        if (position != -1 && owner.listPopup != null) {
            owner.listPopup.setListSelectionHidden(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
