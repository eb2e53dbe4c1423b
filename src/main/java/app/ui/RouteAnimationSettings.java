/*
 * Supplies a settings list in which each row pairs a switch with an optional icon and a label.
 * SettingItem holds each row's state; SettingsAdapter binds items to rows and reuses inflated rows
 * through ViewHolder tags. Every switch reports changes to the single listener given to the
 * adapter, with the row's position stored as the switch's tag. The adapter is an inner class, so
 * it uses the outer Context for its base class and for inflation.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationSettings {
 
    public final Context context;
 
    public RouteAnimationSettings(Context context) {
        this.context = context;
    }
 
    public class SettingsAdapter extends ArrayAdapter<SettingItem> {

        public final CompoundButton.OnCheckedChangeListener checkListener;
        public final List<SettingItem> items;
 
        public SettingsAdapter(List<SettingItem> items, CompoundButton.OnCheckedChangeListener checkListener) {
            // Resource 0 goes unused because getView inflates its own row layout. The base class
            // is given the same list that this class reads from.
            super(context, 0, items);
            this.items = items;
            this.checkListener = checkListener;
        }
        
        /**
         * Changes only the first item whose id matches, and only in the model. The row shows the
         * change the next time getView binds that position. An unknown id changes nothing.
         */
        public void setItemChecked(int id, boolean checked) {
            for (SettingItem item : items) {
                if(item.id == id) {
                    item.checked = checked;
                    break;
                }
            }
        }
 
        @Override
        public int getCount() {
            return items.size();
        }
 
        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so an id is stable only while the list keeps its order.
            return position;
        }
 
        @Override
        public SettingItem getItem(int position) {
            // A position past the end yields null instead of throwing, and getView then returns
            // convertView unchanged.
            if(position < items.size()) {
                return items.get(position);
            }
            return null;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            SettingItem item = getItem(position);
            if (item == null) {
                return convertView;
            }

            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_route_animation_settings, parent, false);
                holder.toggle = (SwitchCompat) convertView.findViewById(R.id.item_switch);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.text = (TextView) convertView.findViewById(R.id.item_txt);

                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is detached while the row takes the item's state and tag, so a recycled
            // row does not report that change for its old position.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(item.checked);
            // The shared listener reads this tag to learn which position's switch changed.
            holder.toggle.setTag(position);
            holder.toggle.setOnCheckedChangeListener(checkListener);
 
            // A zero resource id means no icon, and GONE frees the icon's space for the text.
            if(item.iconResId == 0) {
                holder.icon.setVisibility(View.GONE);
            }
            else {
                // This must be reset, since a recycled row may have been hidden for an item
                // without an icon.
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(item.iconResId);
            }
            
            holder.text.setText(item.text);
 
            return convertView;
        }
    }
    
    /**
     * object which holds information about single settings item 
     */
    public static class SettingItem {
        public boolean checked;
        public String text;
        public int iconResId;
        public int id;

        public SettingItem(Context context, boolean checked, int iconResId, int id) {
            this.checked = checked;
            this.iconResId = iconResId;
            this.id = id;
            // Because the id is also the label's string resource, it must name a string, and it
            // then doubles as the lookup key for setItemChecked.
            this.text = context.getString(id);
        }
    }
    
    /**
     * Holds the views of a single settings row
     */
    public static class ViewHolder {
        public SwitchCompat toggle;
        public ImageView icon;
        public TextView text;
    }
}
