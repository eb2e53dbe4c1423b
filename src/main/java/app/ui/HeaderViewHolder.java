/*
 * Finds the title view once, when the holder is created, so binding can set the date text without
 * searching the layout again.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

/**
 * The date header above a day's auto-report cards.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView title;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        // This is null if the inflated layout has no R.id.title.
        title = itemView.findViewById(R.id.title);
    }

    public AppCompatTextView getTitle() {
        return title;
    }
}
