/*
 * Installs a PositiveButtonClickListener on a dialog's positive button when the dialog is shown.
 * It hands that listener the six values captured at construction plus the shown dialog itself, and
 * the fields are final and only passed along unchanged.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowHandler implements DialogInterface.OnShowListener {
    public final LicenseDialogHelper presenter;
    public final MessageDialog host;
    public final boolean dismissOnClick;
    public final LicenseDialogHelper.LicenseCheckListener action;
    public final AccountSettings session;
    public final LicenseDialogHelper.LicenseCallback callback;

    public DialogShowHandler(final LicenseDialogHelper presenter,
                             final MessageDialog host,
                             final boolean dismissOnClick,
                             final LicenseDialogHelper.LicenseCheckListener action,
                             final AccountSettings session,
                             final LicenseDialogHelper.LicenseCallback callback) {
        this.presenter = presenter;
        this.host = host;
        this.dismissOnClick = dismissOnClick;
        this.action = action;
        this.session = session;
        this.callback = callback;
    }

    /**
     * The cast assumes the shown dialog is an androidx AlertDialog, and the button index -1 is
     * DialogInterface.BUTTON_POSITIVE.
     */
    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // Read at show time, so the listener gets whatever view host holds when the dialog
        // appears.
        View contentView = host.dialogView;
        // Attach the click handler to the positive button once the dialog is shown.
        ((AlertDialog) dialogInterface)
                .getButton(-1)
                .setOnClickListener(new PositiveButtonClickListener(presenter,
                        contentView,
                        dismissOnClick,
                        action,
                        dialogInterface,
                        session,
                        callback));
    }
}
