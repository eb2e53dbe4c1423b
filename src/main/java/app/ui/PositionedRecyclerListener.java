/*
 * Stores an OrderDetailsBuilder, a RecyclerView and a fixed row position for a stage click
 * listener. The shown code only keeps them in final fields.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class PositionedRecyclerListener implements RecyclerAdapterHolder.StageClickListener {
    public final RecyclerView recyclerView;
    public final int position;
    public final OrderDetailsBuilder builder;

    public PositionedRecyclerListener(OrderDetailsBuilder builder, RecyclerView recyclerView, int position) {
        this.position = position;
        this.builder = builder;
        this.recyclerView = recyclerView;
    }
}
