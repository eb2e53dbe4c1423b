/*
 * Captures every argument of one edit-text dialog call so that the call can be handed off as a
 * Runnable and made later. The constructor only stores the values, and run passes all fourteen of
 * them, unchanged and in the same order, to the given message dialog.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogShowRunnable implements Runnable {
    public final Context context;
    public final boolean cancelable;
    public final DialogInterface.OnClickListener negativeListener;
    public final DialogInterface.OnClickListener neutralListener;
    /**
     * Target of the deferred call; the other fields are only its arguments.
     */
    public final MessageDialog messageDialog;
    public final boolean editable;
    public final String footer;
    public final DialogInterface.OnClickListener positiveListener;
    public final String hint;
    public final String initialText;
    public final String initialValue;
    public final String message;
    public final DialogInterface.OnShowListener showListener;
    public final String subtitle;
    public final String title;

    /**
     * Parameter order differs from field order but matches the order run passes the values to
     * showEditTextDialog, so keep the two in step when adding a value.
     */
    public DialogShowRunnable(MessageDialog messageDialog, Context context, String title, String message, String initialText, String initialValue, boolean cancelable, boolean editable, String hint, String subtitle, String footer, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener, DialogInterface.OnShowListener showListener) {
        this.messageDialog = messageDialog;
        this.context = context;
        this.title = title;
        this.message = message;
        this.initialText = initialText;
        this.initialValue = initialValue;
        this.cancelable = cancelable;
        this.editable = editable;
        this.hint = hint;
        this.subtitle = subtitle;
        this.footer = footer;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.neutralListener = neutralListener;
        this.showListener = showListener;
    }

    @Override
    public final void run() {
        this.messageDialog.showEditTextDialog(this.context, this.title, this.message, this.initialText, this.initialValue, this.cancelable, this.editable, this.hint, this.subtitle, this.footer, this.positiveListener, this.negativeListener, this.neutralListener, this.showListener);
    }
}
