/*
 * Reserves space under each row in getItemOffsets and paints the divider into that space in
 * onDraw, so it never overlaps row content.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider under every row but the last, inset by the left and right margins (px).
 */
public class MarginDividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    public final int leftMargin;
    public final int rightMargin;

    public MarginDividerDecoration(Drawable divider, int leftMargin, int rightMargin) {
        this.divider = divider;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last included, gets a gap as tall as the divider; onDraw leaves the last
        // gap empty.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the padded width minus both margins. For example, a width of 1080 with
        // no padding and margins of 16 and 16 gives 16 to 1064.
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        // The loop stops one short of the child count, so the last attached child gets no divider.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The divider starts below the child's bottom margin: a bottom of 200 with a margin of
            // 8 draws from 208 to 208 plus the divider height.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
