/*
 * Feeds a RecyclerView from a list of NewsPage items: each row view is inflated from
 * item_container_news into its parent and wrapped in a NewsViewHolder, whose bind receives the
 * item at that row's position.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class NewsAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(
                ViewInflater.inflate(parent, R.layout.item_container_news, parent, false)
        );
    }

    /**
     * The cast below holds only because onCreateViewHolder builds a NewsViewHolder for every view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NewsViewHolder) holder).bind(items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stored as passed, so the caller's list and the adapter's rows are the same list.
     */
    public final List<NewsPage> items;

    public NewsAdapter(List<NewsPage> items) {
        this.items = items;
    }


}
