/*
 * Cancel events, from the back key or a touch outside the dialog, reach onCancel, which ignores
 * the dialog argument and only runs the stored action.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Runs the order details' complete listener when its dialog is cancelled, as its close button does.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final OrderDetailsBuilder builder;
    public final MessageDialog helper;
    public final Runnable action;

    public DialogCancelListener(OrderDetailsBuilder builder, MessageDialog helper, Runnable action) {
        this.builder = builder;
        this.helper = helper;
        this.action = action;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a null action, cancelling does nothing beyond closing the dialog.
        if (action != null) {
            action.run();
        }
    }
}
