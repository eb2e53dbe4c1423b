/*
 * The listener keeps no state, so a single shared object serves every dialog it is attached to.
 */
package app.ui;

import android.content.DialogInterface;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

/**
 * Cancel listener of the thermometer dialog: drops the static reference to the closed dialog.
 */
public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    /**
     * One instance is reused for every thermometer dialog, because it carries no per-dialog data.
     */
    public static final DialogCancelListener2 CANCEL_LISTENER = new DialogCancelListener2();

    @Override
    public void onCancel(DialogInterface dialog) {
        Map_Activity.thermometerDialog = null;
    }
}
