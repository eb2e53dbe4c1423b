package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;

/**
 * Mode 0 acts as the back button; any other mode treats the clicked view's id as a filter
 * selection.
 */
public final class OrdersPreviewClickListener implements View.OnClickListener {

	public final int mode;
	public final OrdersPreview_Activity activity;

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				activity.onBackPressed();
			}
			break;

			default: {
				activity.selectFilter(v.getId());
			}
			break;
		}
	}

	public OrdersPreviewClickListener(OrdersPreview_Activity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

}
