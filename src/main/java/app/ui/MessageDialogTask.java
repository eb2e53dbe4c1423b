/*
 * Captures every argument of one message dialog call so the call can be replayed later through
 * run. All fields are final and set once in the constructor, so the task holds a fixed snapshot of
 * the activity, texts, flags, button labels and listeners, and the owner's showMessageDialog
 * receives them unchanged whenever the task runs.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Shows a message dialog of the owner when run, so it can be posted to the main thread.
 */
public final class MessageDialogTask implements Runnable {
    public final MessageDialog owner;
    public final Activity activity;
    public final String title, message;
    public final boolean cancelable, canceledOnTouchOutside;
    public final String positiveButton, negativeButton, neutralButton;
    public final DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

    public MessageDialogTask(MessageDialog owner, Activity activity, String title, String message, boolean cancelable,
                             boolean canceledOnTouchOutside, String positiveButton, String negativeButton, String neutralButton,
                             DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                             DialogInterface.OnClickListener neutralListener) {
        this.owner = owner;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.neutralButton = neutralButton;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.neutralListener = neutralListener;
    }

    @Override
    public void run() {
        // The false after canceledOnTouchOutside is fixed here, whatever value the first call
        // used; all other arguments keep the constructor's order.
        owner.showMessageDialog(activity, title, message, cancelable, canceledOnTouchOutside, false, positiveButton,
                negativeButton, neutralButton, positiveListener, negativeListener, neutralListener);
    }
}
