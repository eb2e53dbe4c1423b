/*
 * Holds a ListView as a RecyclerView item view and exposes it through a final field.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ListView;

public class ListViewHolder extends RecyclerView.ViewHolder {
    public final ListView listView;

    public ListViewHolder(ListView itemView) {
        super(itemView);
        this.listView = itemView;
    }
}
