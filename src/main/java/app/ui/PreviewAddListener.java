/*
 * Turns the previewed position into a selected item, then refreshes that item and the screen's
 * selection UI.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.Gallery_Activity;

/**
 * "Add" button of the gallery's image preview: adds the previewed image to the selection.
 */
public final class PreviewAddListener implements View.OnClickListener {
    public final Gallery_Activity activity;
    public final CustomDialogHelper preview;
    public final int position;

    public PreviewAddListener(Gallery_Activity activity, CustomDialogHelper preview, int position) {
        this.activity = activity;
        this.preview = preview;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        GalleryAdapter adapter = activity.adapter;
        // The preview opens only outside selection mode; adding starts it, as a long press does
        adapter.selectionMode = true;
        adapter.toggleSelection(null, position);
        // notifyItemChanged redraws only this position, after its selection state has changed, so
        // the new mark shows; updateSelectionUi is always passed false here.
        adapter.notifyItemChanged(position);
        activity.updateSelectionUi(false);
    }
}
