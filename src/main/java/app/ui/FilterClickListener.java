/*
 * Handles the buttons of the vehicle filter screen, choosing one of three actions from the mode
 * fixed at construction. Mode 0 just goes back. Mode 1 hides the keyboard, empties the search
 * text, unchecks every selected icon row and tag, empties the selection lists and refilters. Any
 * other mode checks that at least one icon or tag is selected, then returns the selections to the
 * caller in an Intent and closes the screen. All state is read and written through the activity's
 * public fields.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

import java.util.Iterator;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public final class FilterClickListener implements View.OnClickListener {
    // 0: go back, 1: clear all filters, otherwise: apply the selected filters
    public final int mode;
    /**
     * Screen whose selection lists, adapters and flags every branch reads and changes directly.
     */
    public final CarsDevicesSearchList_Activity activity;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.onBackPressed();
                break;
            case 1:
                CarsDevicesSearchList_Activity activity = this.activity;
                activity.iconResolver.hideKeyboard(activity, false, null);
                // Passing false empties the search text without submitting it, so refiltering
                // happens only through applyQueryFilter below.
                this.activity.carSearchView.setQuery("", false);
                // selectedViews holds two kinds of entries: LinearLayout rows for car icons and
                // TagItem values. Entries of any other type are skipped.
                Iterator iterator = this.activity.selectedViews.iterator();
                boolean valuesChanged = false;
                while (iterator.hasNext()) {
                    Object selectedView = iterator.next();
                    if (selectedView instanceof LinearLayout) {
                        LinearLayout ll = (LinearLayout) selectedView;
                        // Rows in selectedViews are expected to carry a FilterIconItem as their
                        // tag; any other tag would fail this cast.
                        FilterIconItem carViewHolder = (FilterIconItem) ll.getTag();
                        // filtersCleared is set only when at least one matching entry was found.
                        this.activity.filtersCleared = true;
                        carViewHolder.selected = false;
                        // Redraws the row after its holder's selected flag is reset, so the row
                        // shows it as unchecked.
                        this.activity.refreshFilterItem(ll, carViewHolder);
                    } else if (selectedView instanceof TagItem) {
                        this.activity.filtersCleared = true;
                        ((TagItem) selectedView).setSelected(false);
                        valuesChanged = true;
                    }
                }
                // The values bar is notified once after the loop, and only when at least one
                // TagItem was unchecked.
                if (valuesChanged) {
                    this.activity.tagListAdapter.notifyDataSetChanged();
                }
                // Cleared only after the loop, because clearing the list while iterating would
                // break the iterator.
                this.activity.selectedViews.clear();
                // The icon and tag lists may be null, so each is checked before it is cleared.
                if (this.activity.selectedCarIcons != null) {
                    this.activity.selectedCarIcons.clear();
                }
                // The tag header is updated only when a tag list exists; the list is refiltered
                // either way, so clearing icons alone shows every vehicle again.
                if (this.activity.selectedTags != null) {
                    this.activity.selectedTags.clear();
                    this.activity.updateTagsToggleText();
                    this.activity.applyQueryFilter();
                    return;
                }
                this.activity.applyQueryFilter();
                return;
            default:
                // A list that is null counts the same as an empty one. When neither has entries, a
                // dialog is shown and the screen stays open.
                if ((this.activity.selectedCarIcons == null || this.activity.selectedCarIcons.isEmpty()) && (this.activity.selectedTags == null || this.activity.selectedTags.isEmpty())) {
                    new MessageDialog().showSimpleDialogIfActive(this.activity, this.activity.getString(R.string.filters), this.activity.getString(R.string.firstSelectFilter), this.activity.getString(R.string.close));
                    return;
                }
                // Only "car_18" selected: refuse when none of the entries has a usable position
                if (this.activity.selectedCarIcons != null && this.activity.selectedCarIcons.size() == 1 && this.activity.selectedCarIcons.contains("car_18")) {
                    // Counts over the adapter's full allCars list. With 3 cars all lacking a
                    // position, 3 equals 3 and the request is refused. With an empty list the
                    // count is 0, so the request goes through.
                    List<VehicleMarker> totalElements = this.activity.carListAdapter.allCars;
                    int withoutLocalization = 0;
                    for (VehicleMarker carElement : totalElements) {
                        if (!carElement.isPositionCorrect()) {
                            withoutLocalization++;
                        }
                    }
                    if (withoutLocalization > 0 && totalElements.size() == withoutLocalization) {
                        new MessageDialog().showSimpleDialogIfActive(this.activity, this.activity.getString(R.string.filters), this.activity.getString(R.string.selectedObjectsAreVirtualOrNoLocalization), this.activity.getString(R.string.close));
                        return;
                    }
                }
                Intent intent = new Intent();
                // USE_FILTERS is always true. Each list is added only when it has entries, so the
                // receiver must treat a missing extra as no selection.
                intent.putExtra("USE_FILTERS", true);
                if (this.activity.selectedCarIcons != null && !this.activity.selectedCarIcons.isEmpty()) {
                    intent.putStringArrayListExtra("CAR_ICONS_LIST", this.activity.selectedCarIcons);
                }
                if (this.activity.selectedTags != null && !this.activity.selectedTags.isEmpty()) {
                    intent.putStringArrayListExtra("TAGS_LIST", this.activity.selectedTags);
                }
                // -1 is Activity.RESULT_OK. It is set before onBackPressed so that the result is
                // delivered when the screen finishes.
                this.activity.setResult(-1, intent);
                this.activity.onBackPressed();
                break;
        }
    }

    /**
     * n becomes the mode that onClick switches on.
     */
    public FilterClickListener(CarsDevicesSearchList_Activity carListActivity, int n) {
        this.mode = n;
        this.activity = carListActivity;
    }
}
