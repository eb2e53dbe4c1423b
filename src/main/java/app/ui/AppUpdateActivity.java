/*
 * Wraps the Play Core in-app update manager for one activity. The constructor creates the manager,
 * starts the update-info query at once, and registers an install-state listener built around this
 * object.
 */
package app.ui;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdateActivity {
    public final AppUpdateManager appUpdateManager;
    public final Activity activity;
    public final Task<AppUpdateInfo> appUpdateInfoTask;
    public final InstallStateUpdatedListener updateListener;

    public AppUpdateActivity(Activity activity){
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        // The query starts now, and its task is exposed so callers can attach handlers to it. It
        // is not awaited here.
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The listener is given this wrapper, so the activity, manager and task are all assigned
        // before it is built.
        updateListener = new InstallListener(this);
        appUpdateManager.registerListener(updateListener);
    }

}
