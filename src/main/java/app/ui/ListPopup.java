/*
 * Minimal contract for a popup holding a ListView that can be shown, checked for visibility and
 * dismissed.
 */
package app.ui;

import android.widget.ListView;

public interface ListPopup {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();
}
