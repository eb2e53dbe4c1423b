/*
 * Feeds an expandable list from a list of entries, each pairing a GroupHeader with its ChildItem
 * rows. Group rows show the header's title in bold next to its value, and child rows show an
 * optional icon, a label and a value. Rows are inflated only when the list does not pass in a
 * recycled view. When a child with a marker of type 3 to 6 is drawn for the first time and a
 * callback is set, an asynchronous ReverseGeocoder lookup starts for the marker's latitude and
 * longitude. The child's markerRequested flag limits this to at most one attempt per item. Group
 * and child ids are plain positions.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class RouteSummaryAdapter extends BaseExpandableListAdapter {

    public final Context context;
    /**
     * Stored as given, not copied; the order of entries fixes group positions, and each entry's
     * list fixes child positions.
     */
    public final List<Map.Entry<GroupHeader, List<ChildItem>>> groups;
    public final AnimationCallback callback;

    public static class GroupHeader {
        public final String title;
        
        public final String value;

        public GroupHeader(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    
    public static class ChildItem {
        public final String value;
        
        /**
         * A drawable resource id, or -1 to hide the icon.
         */
        public final int iconRes;
        /** Tekst opisowy. */
        public String label;
        public boolean markerRequested; // flaga żeby nie zlecać wielokrotnie
        /**
         * Null for items built with the three-argument constructor; only types 3 to 6 start a
         * lookup.
         */
        public RouteAnimation.PinEventMarker marker;

        /** Konstruktor bez markera. */
        public ChildItem(int iconRes, String label, String value) {
            this.label = label;
            this.value = value;
            this.iconRes = iconRes;
        }

        /** Konstruktor z markerem. */
        public ChildItem(int iconRes, String label, String value, RouteAnimation.PinEventMarker marker) {
            this.label = label;
            this.value = value;
            this.iconRes = iconRes;
            this.marker = marker;
        }
    }

    /**
     * Declares no methods; getChildView only checks whether it is null to decide whether to start
     * a lookup.
     */
    public interface AnimationCallback {

    }

    public RouteSummaryAdapter(
            Context context,
            List<Map.Entry<GroupHeader, List<ChildItem>>> groups,
            AnimationCallback callback) {
        this.context = context;
        this.groups = groups;
        this.callback = callback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getValue().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position within the group is returned, so ids repeat across groups, which fits
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isExpanded, View VG_listItem, ViewGroup parent) {
        ChildItem childItem = (ChildItem) getChild(groupPosition, childPosition);

        View view = VG_listItem;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout root's XML layout parameters are not
            // applied.
            view = inflater.inflate(R.layout.item_route_animation_summary_explist, null);
        }

        TextView TV_key = view.findViewById(R.id.summary_explist_txt);
        TextView TV_value = view.findViewById(R.id.summary_explist_value);
        ImageView IMG_icon = view.findViewById(R.id.summary_explist_icon);
        
        // -1 oznacza brak ikony
        if (childItem.iconRes == -1) {
            IMG_icon.setVisibility(ImageView.GONE);
        } else {
            // Visibility is set explicitly because a recycled row may have been hidden earlier by
            // an item with -1.
            IMG_icon.setVisibility(ImageView.VISIBLE);
            
            IMG_icon.setImageResource(childItem.iconRes);
        }

        TV_key.setText(childItem.label);
        TV_value.setText(childItem.value);

        // zapisz indeks w tagu
        view.setTag(Long.valueOf(childPosition));

        // dla markerów typów 3–6 zleć jednorazowo zapytanie dla pozycji markera
        RouteAnimation.PinEventMarker marker = childItem.marker;
        if (marker != null && !childItem.markerRequested) {
            boolean should = (marker.type == 3 || marker.type == 4 || marker.type == 5 || marker.type == 6);
            
            if (should) {
                // The flag is set before the callback check, so an item drawn while the callback
                // is null is never requested later.
                childItem.markerRequested = true;
                if (callback != null) {
                    // callback pochodzi zawsze z aktywności mapy, która jest też kontekstem
                    RouteAnimationMap_Activity activity = (RouteAnimationMap_Activity) context;
                    RouteAnimationMap_Activity.MainLooperHandler handler =
                            activity.new MainLooperHandler(Looper.getMainLooper());
                    // The child item itself is passed to the lookup along with the activity's
                    // executor and a handler built on the main Looper.
                    new ReverseGeocoder().resolveAddressAsync(activity, activity.executor, handler,
                            1, 1, 4, marker.lat, marker.lon, childItem);
                }
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty child list gives a group that expands to nothing.
        return groups.get(groupPosition).getValue().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View VG_listGroup, ViewGroup parent) {
        // The header comes from the entry key, and its children come from the entry value.
        GroupHeader groupHeader = groups.get(groupPosition).getKey();
        
        int layoutId = R.layout.route_animation_summary_explist_group;
        
        View view = VG_listGroup;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(layoutId, null);

        }

        TextView TV_parent_title = view.findViewById(R.id.summary_explist_title);
        // The typeface is set on every bind, so recycled group views stay bold.
        TV_parent_title.setTypeface(null, Typeface.BOLD);
        TV_parent_title.setText(groupHeader.title);

        TextView TV_parent_value = view.findViewById(R.id.summary_explist_title_value);
        TV_parent_value.setText(groupHeader.value);

        return view;
    }

    //  BaseExpandableListAdapter methods
    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
