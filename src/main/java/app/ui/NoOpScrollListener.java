/*
 * Scroll listener for a NestedScrollView whose callback ignores every change of scroll position,
 * so attaching it causes no reaction.
 */
package app.ui;

import androidx.core.widget.NestedScrollView;

public class NoOpScrollListener implements NestedScrollView.OnScrollChangeListener {
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }
}
