/*
 * Subclasses supply run(). This base only carries the owning manager, fixed at construction, and a
 * dialog slot that starts out null.
 */
package app.ui;

import android.app.Dialog;

/**
 * A background download of the alarm manager; ProgressDialogTask keeps its progress dialog here.
 */
public abstract class DownloadTaskHost implements Runnable {
    public Dialog animationCache;
    public final TemperatureAlarmManager owner;

    public DownloadTaskHost(TemperatureAlarmManager owner) {
        this.owner = owner;
    }
}
