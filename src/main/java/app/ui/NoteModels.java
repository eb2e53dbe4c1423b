/*
 * Adapts NoteItem objects to rows of the right-hand message layout and reuses recycled rows
 * through convertView. Every row gets the same long-click listener, and that listener receives the
 * row's msgLayout view, not a position or a note. NoteItem is the row model and carries its date
 * already formatted as text.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * The vehicle notes list: one message-style row per note (author, text, date), each row opening
 * the note menu on a long click.
 */
public class NoteModels extends ArrayAdapter<NoteModels.NoteItem> {
    public final List<NoteItem> items;
    public final View.OnLongClickListener longClickListener;

    public NoteModels(Context context, List<NoteItem> items, View.OnLongClickListener longClickListener) {
        super(context, 0, items);
        this.items = items;
        this.longClickListener = longClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener and the hidden status and attachment views are set only when a row is
        // inflated; recycled rows keep them, so only the three texts are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.msgs_item_right, parent, false);
            convertView.findViewById(R.id.msgLayout).setOnLongClickListener(longClickListener);
            convertView.findViewById(R.id.msgStatus).setVisibility(View.GONE);
            convertView.findViewById(R.id.msgAttachment).setVisibility(View.GONE);
        }
        NoteItem note = getItem(position);
        ((TextView) convertView.findViewById(R.id.msgOperator)).setText(note.createdBy);
        ((TextView) convertView.findViewById(R.id.msgBody)).setText(note.text);
        ((TextView) convertView.findViewById(R.id.msgDate)).setText(note.date);
        return convertView;
    }

    /**
     * created is kept as a number beside the display string date; id and text are not final and
     * can be replaced after creation.
     */
    public static class NoteItem {
        public String id;
        public final int created;
        public final String date;
        public final String createdBy;
        public final String title;
        public CharSequence text;

        public NoteItem(String id, int created, String date, String createdBy, String title, String text) {
            this.id = id;
            this.created = created;
            this.date = date;
            this.createdBy = createdBy;
            this.title = title;
            this.text = text;
        }
    }
}
