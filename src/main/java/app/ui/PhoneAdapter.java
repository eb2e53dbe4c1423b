/*
 * Lets ArrayAdapter inflate or recycle the row, then replaces the row's text with two lines built
 * from the entry.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the call dialog: what is called, then the name and number. The row layout is a
 * TextView.
 */
public class PhoneAdapter extends ArrayAdapter<PhoneEntry> {
    public PhoneAdapter(Context context, int resource, List<PhoneEntry> entries) {
        super(context, resource, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The resource given to the constructor must be a TextView layout, because ArrayAdapter
        // with no field id treats the whole row as that TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        PhoneEntry entry = getItem(position);
        // A title T and a name-and-number N produce the text T, a newline, then N.
        view.setText(entry.getTitle() + "\n" + entry.getDriverNameAndNumber());
        return view;
    }
}
