/*
 * Sets the circular progress view inside the host's busy dialog to a fixed value. The host's
 * controller and dialog fields are read only when run executes, not when the updater is built.
 */
package app.ui;

import android.app.Dialog;

import at.grabner.circleprogress.CircleProgressView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public final class ProgressUpdater implements Runnable {
    public final BusyMessageReceiver host;
    public final float progress;

    public ProgressUpdater(BusyMessageReceiver host, float progress) {
        this.host = host;
        this.progress = progress;
    }

    @Override
    public final void run() {
        BusyMessageReceiver host = this.host;
        float progress = this.progress;
        AppUtils controller = host.busyController;
        Dialog busyDialog = host.busyDialog;

        // Throws NullPointerException if the host's controller is null, before any view is
        // touched.
        Objects.requireNonNull(controller);
        // A missing dialog skips the update without failing.
        if (busyDialog != null) {
            ((CircleProgressView) busyDialog.findViewById(R.id.circle_progress2)).setValue(progress);
        }
    }
}
