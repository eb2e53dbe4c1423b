/*
 * Defers a loading-progress update: the stored index and float are handed to the owner's
 * busyController, with its busyDialog, when run executes.
 */
package app.ui;

public final class ValueRunnable implements Runnable {

    public final BusyMessageReceiver owner;
    public final int index;
    public final float dParam;

    public ValueRunnable(BusyMessageReceiver owner, int index, float dParam) {
        this.owner = owner;
        this.index = index;
        this.dParam = dParam;
    }

    @Override
    public final void run() {
        // Both owner fields are read only when run executes, not at construction.
        this.owner.busyController.updateLoadingProgress(this.owner.busyDialog, this.index, this.dParam);
    }
}
