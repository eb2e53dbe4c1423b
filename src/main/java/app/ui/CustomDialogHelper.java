/*
 * Holds one dialog and its view, and the static instances map keys helpers by integer. Note is an
 * inner class that reads the outer dialog field, so it dismisses whatever dialog the helper holds
 * at click time.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen custom-layout dialog built by DialogTask; holds the dialog and its inflated view.
 */
public class CustomDialogHelper {
    public static Map<Integer, CustomDialogHelper> instances = new HashMap<>();

    public Dialog dialog;
    public View dialogView;
    public boolean matchParentWidth;

    // True when the context can no longer show a dialog, so DialogTask builds and shows nothing
    public final boolean canShowDialog(Context context) {
        // For an activity only isFinishing counts; any other non-null context counts as able to
        // show a dialog.
        if (context instanceof Activity)
            return ((Activity) context).isFinishing();
        return context == null;
    }

    // A button given no listener of its own closes the dialog
    public final void setupButton(View.OnClickListener listener, Button button, Note note) {
        // A button that already has a listener is left as it is, and a null button is skipped.
        if (button != null && listener == null)
            button.setOnClickListener(note);
    }

    /**
     * Closes the dialog, then runs the listener it was given, if any.
     */
    public class Note implements View.OnClickListener {
        public final View.OnClickListener then;

        public Note(View.OnClickListener then) {
            this.then = then;
        }

        @Override
        public void onClick(View v) {
            // Dismissal comes first, so the follow-up runs with the dialog already closed.
            if (dialog != null)
                dialog.dismiss();
            if (then != null)
                then.onClick(v);
        }
    }
}
