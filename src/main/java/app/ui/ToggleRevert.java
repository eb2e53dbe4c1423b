/*
 * Sets the switch to the opposite of requested, so a rejected change to true leaves it unchecked
 * and a rejected change to false leaves it checked.
 */
package app.ui;

import android.widget.CompoundButton;

/**
 * Puts a switch back to the state it had before the change to requested; run on the UI thread.
 */
public final class ToggleRevert implements Runnable {
    public final CompoundButton button;
    public final boolean requested;

    public ToggleRevert(CompoundButton button, boolean requested) {
        this.button = button;
        this.requested = requested;
    }

    @Override
    public void run() {
        button.setChecked(!requested);
    }
}
