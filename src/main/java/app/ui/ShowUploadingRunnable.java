/*
 * Main-thread step that opens the uploading progress dialog and stores it in the task, where
 * DismissProgressRunnable later closes it.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import pl.renrovel.seris_smart_gps.R;

public class ShowUploadingRunnable implements Runnable {

    private final SaveAlarmTask task;

    public ShowUploadingRunnable(SaveAlarmTask task) {

        this.task = task;
    }

    @Override
    public void run() {

        this.task.progressDialog = AppUtils.InstanceHolder.instance.showLoadingDialog(this.task.manager.context, null, this.task.manager.context.getString(R.string.uploadingData_dotDotDot));
    }
}
