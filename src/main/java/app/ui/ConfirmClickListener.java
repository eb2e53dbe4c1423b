/*
 * When the confirm button is clicked, runs MapUpdateTask2 with the stored long-click action and
 * index on a new thread, so the click returns without waiting for the update.
 */
package app.ui;

import android.content.DialogInterface;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.Objects;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Map_Activity.ItemLongClickListener action;
    public final int index;

    public ConfirmClickListener(Map_Activity.ItemLongClickListener action, int index) {
        this.action = action;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Map_Activity.ItemLongClickListener action = this.action;
        int i = this.index;
        // A null action throws here, before any thread starts.
        Objects.requireNonNull(action);
        new Thread(new MapUpdateTask2(action, i)).start();
    }
}
