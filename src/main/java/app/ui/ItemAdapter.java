/*
 * Every row is built in getView: a recycled view is reused when the list passes one, otherwise
 * item_settings is inflated. Only the icon, its tint and the label are bound.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * Rows of a menu dialog: each item shows its icon, tinted with its colour, and its label; the key
 * tells the click listener which entry was picked.
 */
public class ItemAdapter<T extends ItemAdapter.Item> extends ArrayAdapter<T> {
    public ItemAdapter(Context context, List<T> items) {
        // Resource 0 is passed because getView inflates and fills every row itself.
        super(context, 0, items);
    }

    public static class Item {
        public final Object key;
        public final int iconResId;
        public final int color;
        public final String details;
        public final String label;

        public Item(String key, int iconResId, int color, String details, String label) {
            this.key = key;
            this.iconResId = iconResId;
            this.color = color;
            this.details = details;
            this.label = label;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row on each scroll. attachToRoot is false
        // because the list view adds the row itself.
        if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_settings, parent, false);
        Item item = getItem(position);
        ImageView icon = convertView.findViewById(R.id.drawerItemSettings);
        icon.setImageResource(item.iconResId);
        // Tints the icon with the item's colour, so one drawable can be shown in different
        // colours.
        icon.setColorFilter(item.color);
        ((TextView) convertView.findViewById(R.id.drawerItemText)).setText(item.label);
        return convertView;
    }
}
