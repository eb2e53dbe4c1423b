/*
 * One listener class serves three buttons, and the mode passed in at construction picks the
 * behaviour.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.Gallery_Activity;

import pl.renrovel.seris_smart_gps.R;

/**
 * Clicks of the gallery screen; mode 0 is the back button before the grid is set up, mode 1 the
 * back button that first clears a selection, any other mode the FAB that returns the selection.
 */
public final class GalleryClickListener implements View.OnClickListener {
    public final Gallery_Activity activity;
    public final int mode;

    public GalleryClickListener(Gallery_Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The button's tag holds the icon shown; the cancel icon means items are selected
                if (view.getTag() == null || (int) view.getTag() != R.drawable.cancel) {
                    activity.finish();
                    break;
                }
                // The paths and the mode flag are reset before notifyDataSetChanged, so the redraw
                // shows no checked items; the screen stays open.
                activity.adapter.selectedPaths.clear();
                activity.adapter.selectionMode = false;
                activity.adapter.notifyDataSetChanged();
                activity.backButton.setText(activity.getString(R.string.back));
                activity.updateSelectionUi(false);
                break;
            // Every mode other than 0 and 1 lands here.
            default:
                activity.convertSelectedFiles();
        }
    }
}
