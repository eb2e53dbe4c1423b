/*
 * Binds one tag checkbox row in the vehicle search list. A tap hides the keyboard and looks up the
 * tag at the row's adapter position. It flips that tag's selected state and mirrors it on the
 * checkbox, the activity's selectedTags ids and its selectedViews items. It then asks the activity
 * to refresh its toggle text and reapply the query filter.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AppCompatCheckBox tag;
    private final ClickListener clickListener;

    public TagViewHolder(ClickListener clickListener, View v) {
        super(v);
        tag = v.findViewById(R.id.tagsItem);
        this.clickListener = clickListener;
        // The whole row view receives clicks, not only the checkbox.
        v.setOnClickListener(this);
    }

    public AppCompatCheckBox getTag()
    {
        return tag;
    }

    @Override
    public void onClick(View v) {

        if ( clickListener != null)
        {
            int position = getAdapterPosition();
            // The listener must be a CallbackListener; any other ClickListener implementation
            // throws ClassCastException here.
            CarsDevicesSearchList_Activity activity = ((CallbackListener) clickListener).activity;
            AppUtils uiHelper = activity.iconResolver;
            TagItem item = null;
            // The keyboard is hidden before the tag lookup, so it happens even when the position
            // turns out to be invalid.
            uiHelper.hideKeyboard(activity, false, null);
            ItemHolder tagAdapter = activity.tagListAdapter;
            List<TagItem> items = tagAdapter.items;
            // toggle the selection of the clicked tag and keep the activity's selection in sync
            if (items != null && position >= 0 && position < items.size()) {
                item = tagAdapter.items.get(position);
            }
            if (item != null) {
                item.setSelected(!item.isSelected());
                tag.setChecked(item.isSelected());
                // The add and remove calls follow the new selected state, so the id set and the
                // view list stay in step with each tag.
                if (item.isSelected()) {
                    activity.selectedTags.add(item.getId());
                    activity.selectedViews.add(item);
                } else {
                    activity.selectedTags.remove(item.getId());
                    activity.selectedViews.remove(item);
                }
                activity.updateTagsToggleText();
                activity.applyQueryFilter();
            }
        }
    }

    /**
     * Declares no methods; it only marks the listener type expected by the constructor.
     */
    public interface ClickListener {
    }
}
