/*
 * The list is stored as a reference, not copied, so changes to it show up in the rows only after
 * this adapter is notified.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * Adapter of the vehicle list's tag filter: one checkbox row per tag. A tap on a row goes to the
 * callback through TagViewHolder.
 */
public class ItemHolder extends RecyclerView.Adapter<TagViewHolder> {
    public final List<TagItem> items;
    /**
     * Must be set before the first holder is created. onCreateViewHolder passes the value it has
     * at that moment, so a later change reaches only holders created afterwards.
     */
    public TagViewHolder.ClickListener callback;
    public CallbackHub hub;

    public ItemHolder(List<TagItem> items) {
        this.items = items;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(callback, ViewInflater.inflate(parent, R.layout.item_car_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        TagItem item = items.get(position);
        // The tag's id doubles as its label. The check state is set again on every bind, so a
        // recycled row never keeps an earlier row's check.
        holder.getTag().setText(item.getId());
        holder.getTag().setChecked(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
