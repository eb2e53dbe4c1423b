/*
 * Looks up the three child views once per holder in the constructor, so bind only sets content
 * when RecyclerView reuses the holder for another NewsPage.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

/**
 * One page of the "what's new" pager: its picture, title and text.
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView title;
    public final TextView text;

    public NewsViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        text = itemView.findViewById(R.id.text);
    }

    /**
     * All three views are set on every bind, so nothing from a previously bound page stays
     * visible.
     */
    public void bind(NewsPage item) {
        image.setImageResource(item.imageRes);
        title.setText(item.title);
        text.setText(item.text);
    }
}
