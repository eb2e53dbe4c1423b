/*
 * RecyclerView decoration that adds extra space around items in getItemOffsets and paints the
 * divider drawable under each attached child in onDrawOver. The amount of extra space comes from
 * edgeSize and spacing, which are fixed at construction.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public final Drawable divider;
	public final int edgeSize;
	public final int spacing;

	public DividerItemDecoration(final Drawable divider, final int edgeSize) {
		this.divider = divider;
		this.edgeSize = edgeSize;
		spacing = 0;
	}

	public DividerItemDecoration(final Drawable divider, final int edgeSize, final int spacing) {
		this.divider = divider;
		this.edgeSize = edgeSize;
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(
			Rect outRect,
			final View view,
			final RecyclerView parent,
			final RecyclerView.State state
	) {
		// Spacing goes below every item, and edge padding then replaces the first item's top or
		// the last item's bottom; for example, spacing 8 and edgeSize 16 give the last item a
		// bottom of 16 and every other item a bottom of 8.
		if (spacing != 0) outRect.bottom = spacing;
		if (edgeSize == 0) return;
		if (parent.getChildAdapterPosition(view) == 0) outRect.top = edgeSize;
		else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) outRect.bottom = edgeSize;
	}

	@Override
	public void onDrawOver(
			Canvas canvas,
			final RecyclerView parent,
			final RecyclerView.State state
	) {
		final var left = parent.getPaddingLeft();
		final var right = parent.getWidth() - parent.getPaddingRight();

		final var childCount = parent.getChildCount();
		for (int i = 0; i <= childCount - 1; ++i) {
			final var child = parent.getChildAt(i);
			final var params = (RecyclerView.LayoutParams)
					child.getLayoutParams();
			// The divider starts just past the child's bottom margin, spans the parent's padded
			// width, and is as tall as the drawable's intrinsic height.
			final var top = child.getBottom() + params.bottomMargin;
			final var bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}
}
