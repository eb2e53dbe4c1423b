/*
 * Mirrors an adapter view's item selection onto a ListPopupWindow, moving the popup's selected row
 * to the chosen position.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

public class ServerSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ListPopupWindow owner;

    public ServerSpinnerListener(ListPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Skips position -1 and any popup whose list view is null, so setSelection only runs once
        // the popup has a list.
        if (position != -1 && owner.getListView() != null) {
            owner.setSelection(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
