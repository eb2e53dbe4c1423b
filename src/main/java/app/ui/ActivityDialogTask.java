/*
 * Captures every argument of a message-dialog request so the call can be made later through run().
 * The two constructors differ only in whether the host is stored as an Activity or as a plain
 * Context, and they record that choice in kind. run() reads kind to cast host back and calls the
 * matching MessageDialog.showMessageDialog overload. Every replay passes false as the third
 * boolean, and all other values are forwarded unchanged.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class ActivityDialogTask implements Runnable {
        // 0: host is a Context, 1: host is an Activity
        public final int kind;
        public final MessageDialog owner;
        public final Object host;
        public final String title;
        public final String message;
        public final boolean cancelable;
        public final boolean dismissible;
        public final String positiveLabel;
        public final String negativeLabel;
        public final String neutralLabel;
        public final DialogInterface.OnClickListener positiveListener;
        public final DialogInterface.OnClickListener negativeListener;
        public final DialogInterface.OnClickListener neutralListener;

        /**
         * Sets kind to 1 so run() takes the Activity branch. The label parameters put neutralLabel
         * before negativeLabel, matching the showMessageDialog call, while the listeners run
         * positive, negative, neutral.
         */
        public ActivityDialogTask(MessageDialog owner, Activity host, String title, String message,
                           boolean cancelable, boolean dismissible, String positiveLabel, String neutralLabel,
                           String negativeLabel, DialogInterface.OnClickListener positiveListener,
                           DialogInterface.OnClickListener negativeListener,
                           DialogInterface.OnClickListener neutralListener) {
            kind = 1;
            this.owner = owner;
            this.host = host;
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
            this.dismissible = dismissible;
            this.positiveLabel = positiveLabel;
            this.neutralLabel = neutralLabel;
            this.negativeLabel = negativeLabel;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
            this.neutralListener = neutralListener;
        }

        /**
         * Sets kind to 0. Activity extends Context, so a caller whose argument has static type
         * Activity gets the other constructor; this one is chosen only when the static type is
         * Context or another non-Activity type.
         */
        public ActivityDialogTask(MessageDialog owner, Context host, String title, String message,
                           boolean cancelable, boolean dismissible, String positiveLabel, String neutralLabel,
                           String negativeLabel, DialogInterface.OnClickListener positiveListener,
                           DialogInterface.OnClickListener negativeListener,
                           DialogInterface.OnClickListener neutralListener) {
            kind = 0;
            this.owner = owner;
            this.host = host;
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
            this.dismissible = dismissible;
            this.positiveLabel = positiveLabel;
            this.neutralLabel = neutralLabel;
            this.negativeLabel = negativeLabel;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
            this.neutralListener = neutralListener;
        }

        @Override
        public final void run() {
            // The constructors only ever set kind to 0 or 1; any value other than 0 lands in
            // default and casts host to Activity.
            switch (kind) {
                case 0: {
                    owner.showMessageDialog((Context) host, title, message, cancelable,
                            dismissible, false, positiveLabel, neutralLabel, negativeLabel,
                            positiveListener, negativeListener, neutralListener);
                    // Without this return, control would fall into default, showing the dialog a
                    // second time and casting a non-Activity Context to Activity, which throws
                    // ClassCastException.
                    return;
                }
                default: {
                    owner.showMessageDialog((Activity) host, title, message, cancelable,
                            dismissible, false, positiveLabel, neutralLabel, negativeLabel,
                            positiveListener, negativeListener, neutralListener);
                }
            }
        }
    }
