/*
 * Adds a nested-scroll callback to NestedScrollingParent2 that also receives an int array.
 */
package app.ui;

import android.view.View;
import androidx.core.view.NestedScrollingParent2;

public interface NestedScrollCallback extends NestedScrollingParent2 {
	void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] recyclerViewTopLeftPosition);
}
