/*
 * Adapts a list of MenuItem2 entries to rows that show a title and an optional count badge.
 * getView inflates the row layout only when no recycled view is given. It caches the row's two
 * TextViews in a BadgeTextHolder stored as the view's tag, and on every call rebinds the title and
 * badge from the item at that position.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class BadgeItemAdapter extends ArrayAdapter<MenuItem2> {
    public BadgeItemAdapter(Context context, List<MenuItem2> objects) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 item = getItem(position);
        BadgeTextHolder holder;
        // With no recycled row, the layout is inflated and its views are looked up once. Otherwise
        // the holder stored in the tag is reused, so findViewById is skipped.
        if (convertView == null) {
            holder = new BadgeTextHolder();
            convertView = ViewInflater.inflate(parent,
                    R.layout.item_single_centered_badge, parent, false);
            holder.setText((TextView) convertView.findViewById(R.id.item_text));
            holder.setBadge((TextView) convertView.findViewById(R.id.item_badge));
            convertView.setTag(holder);
        } else {
            holder = (BadgeTextHolder) convertView.getTag();
        }

        holder.getText().setText(item.getTitle());
        // A count of 3 shows "3", while 0 or -1 hides the badge with GONE so it takes no space.
        // Visibility is set in both branches because a recycled row may still carry the previous
        // item's state.
        if (item.getBadgeCount() <= 0) {
            holder.getBadge().setVisibility(View.GONE);
        } else {
            holder.getBadge().setText(String.valueOf(item.getBadgeCount()));
            holder.getBadge().setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
