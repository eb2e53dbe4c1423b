/*
 * Dialog button handler whose behaviour is chosen by an integer action. Action 0 dismisses the
 * dialog and clears the map screen's stored thermometer dialog, 1 does nothing, and any other
 * value only dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Shared instances that keep no state beyond their action, so one instance can serve any
     * number of dialogs.
     */
    public static final DialogClickListener CLOSE_MAP = new DialogClickListener(0);
    public static final DialogClickListener NOOP = new DialogClickListener(1);
    public static final DialogClickListener DISMISS = new DialogClickListener(2);

    public final int action;

    public DialogClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                // Closes the clicked dialog (thermometer names, map settings) and forgets the
                // thermometer dialog, as cancelling it does.
                dialog.dismiss();
                Map_Activity.thermometerDialog = null;
                break;
            case 1:
                break;
            // Every value other than 0 and 1, including the 2 of DISMISS, ends up here.
            default:
            dialog.dismiss();
        }
    }
}
