/*
 * Runs one step of a busy-dialog update for a BusyMessageReceiver: mode 0 shows a loading dialog
 * with the key as its text, and any other mode sets that text on the dialog. Both paths share the
 * receiver's busyDialog field.
 */
package app.ui;

public final class BusyMessageTask implements Runnable
{
    public final BusyMessageReceiver target;
    public final String key;
    public final int mode;
    
    public BusyMessageTask(final BusyMessageReceiver target, final String key, final int mode) {
        this.mode = mode;
        this.target = target;
        this.key = key;
    }
    
    @Override
    public final void run() {
        // Mode 0 creates the dialog; every other mode value changes its text.
        switch (this.mode) {
            case 0: {
                final BusyMessageReceiver target = this.target;
                final String text = this.key;
                // The previous busyDialog is passed in and the returned dialog is stored back, so
                // later tasks with a non-zero mode update whatever dialog this call stored last.
                target.busyDialog = target.busyController.showLoadingDialog(target.context, target.busyDialog, text);
                return;
            }
            default: {
                final BusyMessageReceiver target2 = this.target;
                final String text2 = this.key;
                // No dialog is created on this path; it relies on target.busyDialog as the last
                // mode-0 run left it.
                target2.busyController.setLoadingText(target2.busyDialog, text2);
                return;
            }
        }
    }
}
