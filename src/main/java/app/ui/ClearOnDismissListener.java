/*
 * Shared dismiss listener that clears the static DateRangePicker.instance whenever a dialog is
 * dismissed.
 */
package app.ui;

import android.content.DialogInterface;

public final class ClearOnDismissListener implements DialogInterface.OnDismissListener {
	public static final ClearOnDismissListener instance = new ClearOnDismissListener();

	@Override
	public final void onDismiss(DialogInterface dialog) {
		DateRangePicker.instance = null;
	}
}
