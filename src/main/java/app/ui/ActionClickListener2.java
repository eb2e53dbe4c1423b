/*
 * One click listener serves three unrelated screens and picks its behaviour from kind, which only
 * the constructor that ran sets. Kind 0 shows a confirmation dialog with remove and cancel buttons
 * for a selected map marker. Kind 1 opens a license dialog. Kind 2 moves a pager dialog forward
 * one page at a time. The three Object fields keep the constructor arguments, and onClick casts
 * them back to their types, so each cast is right only because a constructor sets kind together
 * with them.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.List;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Each field's real type depends on kind, so reading one needs the cast that matches the
     * constructor that filled it.
     */
    public final Object target;
    public final Object source;
    public final Object extra;
    // Selects which of the three constructors built this listener
    public final int kind;

    @Override
    public final void onClick(View view) {
        // Kind 2 has no case of its own and is handled by default, so any kind other than 0 or 1
        // runs the pager branch.
        switch (kind) {
            case 0:
                MapMarkerItem source = (MapMarkerItem) this.source;
                Map_Activity target = (Map_Activity) this.target;
                DialogInterface dialogInterface = (DialogInterface) this.extra;
                List<Vehicle> LIST_carMarkers = Map_Activity.vehicles;
                // DialogClickHandler is given the activity, the selected marker and the dialog
                // this click came from.
                new MessageDialog().showMessageDialogAsync(target, target.getString(R.string.confirmation), target.getString(R.string.remove_questionMark), true, true, target.getString(R.string.remove), target.getString(R.string.cancel), null, new DialogClickHandler(target, source, dialogInterface), null, null);
                return;
            case 1:
                ItemSelectionHelper itemSelectionHelper = (ItemSelectionHelper) this.target;
                RecyclerView recyclerView = (RecyclerView) this.source;
                View targetView = (View) this.extra;
                int mode = ItemSelectionHelper.mode;
                Context context = itemSelectionHelper.getContext();
                LicenseDialogHelper dialogWrapper = new LicenseDialogHelper(context);
                // MapMenuHandler is given the same helper, list and view that this listener holds.
                dialogWrapper.showLicenseDialog(null, true, new MapMenuHandler(itemSelectionHelper, recyclerView, targetView), null);
                return;
            default:
                NewsDialog pagerHost = (NewsDialog) this.target;
                ViewPager2 viewPager2 = (ViewPager2) this.source;
                MessageDialog dialogHelper = (MessageDialog) this.extra;
                // This fails with a NullPointerException before the adapter is read. Example with
                // 3 pages: a click on page 0 or 1 moves to 1 or 2, but on page 2 the check 3 < 3
                // is false, so the dialog closes.
                Objects.requireNonNull(pagerHost);
                // Advance to the next page, or close the dialog on the last one
                if (viewPager2.getCurrentItem() + 1 < pagerHost.adapter.getItemCount())
                    viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
                else dialogHelper.dialog.dismiss();
                return;
        }
    }

    /**
     * Kind 0, for the map screen, the selected marker and the dialog that hosted the click.
     */
    public ActionClickListener2(Map_Activity target, MapMarkerItem selectedCar, DialogInterface dialog) {
        this.kind = 0;
        this.target = target;
        this.source = selectedCar;
        this.extra = dialog;
    }

    /**
     * Kind 1, for the selection helper, its list and the view that was clicked.
     */
    public ActionClickListener2(ItemSelectionHelper target, RecyclerView recyclerView, View targetView) {
        this.kind = 1;
        this.target = target;
        this.source = recyclerView;
        this.extra = targetView;
    }

    /**
     * Kind 2, for the paged dialog, its pager and the helper that owns the dialog to close.
     */
    public ActionClickListener2(NewsDialog target, ViewPager2 pager2, MessageDialog dialogHelper) {
        this.kind = 2;
        this.target = target;
        this.source = pager2;
        this.extra = dialogHelper;
    }
}
