/*
 * Listens for Play Core install state changes and, once the download has finished, asks the owning
 * activity's update manager to complete the update.
 */
package app.ui;

import android.util.Log;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.Objects;

public final class InstallListener implements InstallStateUpdatedListener {
    public final AppUpdateActivity updater;

    @Override
    public final void onStateUpdate(InstallState state) {
        Objects.requireNonNull(updater);
        // Only status 11, which the log marks as downloaded, triggers completion; every other
        // state is ignored.
        if(state.installStatus() == 11) {
            Log.i("!!!", "GoogleUpdate:DOWNLOADED");

            updater.appUpdateManager.completeUpdate();
        }
    }

    public InstallListener(AppUpdateActivity updater) {
        this.updater = updater;
    }
}
