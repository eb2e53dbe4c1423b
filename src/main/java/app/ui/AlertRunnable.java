/*
 * Deferred alert playback: run reads the static controller when it runs, not when it is built, and
 * does nothing if the controller is still null, so the alert is then dropped rather than retried.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;

/**
 * Posted by MobileTerminalApp.playAlert when the sound controller was not ready yet: plays the
 * alert once, on the controller set up meanwhile.
 */
public final class AlertRunnable implements Runnable {
    public final int alertNumber;

    public AlertRunnable(int alertNumber) {
        this.alertNumber = alertNumber;
    }

    @Override
    public void run() {
        if (MobileTerminalApp.mainController != null) {
            MobileTerminalApp.mainController.playAlert(alertNumber);
        }
    }
}
