/*
 * Array adapter of CountryInfo rows that shows each row as dial code and code with a flag icon,
 * and narrows the shown rows by a text query. The filter scans allItems into filteredItems, and
 * publishResults replaces the adapter's contents with a copy of those matches.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilteredListAdapter extends ArrayAdapter<CountryInfo> {

    /**
     * Snapshot of the starting items; clear() and addAll() change the adapter's own list, so
     * filtering reads this copy to search every original row.
     */
    public final List<CountryInfo> allItems;
    public final List<CountryInfo> filteredItems = new ArrayList<>();
    public final int resourceId;

    public FilteredListAdapter(Context context, int resource, List<CountryInfo> items) {
        super(context, resource, 0, items);
        this.allItems = new ArrayList<>(items);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new TextHolder();
            convertView = inflater.inflate(resourceId, parent, false);
            // The inflated layout's root must itself be a TextView, or this cast fails.
            holder.setText((TextView)convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }

        // Setting item data
        CountryInfo item = getItem(position);
        if (item != null) {
            // Shown as dial code then code in parentheses, e.g. dial code 1 and code US give "1
            // (US)".
            holder.getText().setText(item.getDialCode().concat(" (").concat(item.getCode()).concat(")"));
            // A resource id of 0 means no flag; passing null clears any icon left on a recycled
            // view.
            Drawable flag = item.getFlagResId() != 0
                    ? getContext().getResources().getDrawable(item.getFlagResId(), null)
                    : null;

            holder.getText().setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
        }

        return convertView;
    }

    public final Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                filteredItems.clear();
                for (CountryInfo item : allItems) {
                    // Case-insensitive substring match on dial code or name; an empty query
                    // matches every item.
                    if (item.getDialCode().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            item.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                FilterResults results = new FilterResults();
                // values is a copy of filteredItems, so the next filtering pass can clear and
                // refill the shared list while this result is still being published.
                results.values = new ArrayList<>(filteredItems);
                results.count = filteredItems.size();
                return results;
            }
            // A null query yields empty results with count 0, so publishResults keeps the current
            // rows.
            return new FilterResults();
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches the list is not cleared; observers are only told the data is
            // invalid.
            if (results.count > 0) {
                clear();
                addAll((ArrayList<CountryInfo>) results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
