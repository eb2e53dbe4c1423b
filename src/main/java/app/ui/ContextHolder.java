/*
 * Keeps a one-way cancel state and delivers it to a listener and an optional CancellationSignal.
 * cancel notifies outside the lock, and setOnCancelListener waits for that to finish, then calls a
 * late listener at once if cancellation already happened.
 */
package app.ui;

import android.os.CancellationSignal;

public final class ContextHolder {
    public OnCancelListener listener;

    /**
     * Held as Object but cast to CancellationSignal in cancel, so any non-null value must be one.
     */
    public Object signal;

    public boolean canceled;

    public boolean cancelInProgress;

    public interface OnCancelListener {
        void onCancel();
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            // Wait until a running cancel has finished notifying
            while (this.cancelInProgress) {
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                }
            }
            // Registering the same listener again returns without calling it a second time.
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!this.canceled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    public void cancel() {
        OnCancelListener listener;
        Object signalObj;
        synchronized (this) {
            if (this.canceled) {
                return;
            }
            this.canceled = true;
            this.cancelInProgress = true;
            // The listener and signal are read under the lock but called outside it, so a listener
            // can call back into this object.
            listener = this.listener;
            signalObj = this.signal;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signalObj != null) {
                ((CancellationSignal)signalObj).cancel();
            }
        } finally {
            synchronized (this) {
                this.cancelInProgress = false;
                this.notifyAll();
            }
        }
    }
}
