/*
 * Drives one loading dialog from broadcast intents, where the "MESSAGE" extra picks an action:
 * show the dialog, change its text, set its mode and maximum, set its circular progress value, or
 * dismiss it. The dialog lives in busyDialog. "BUSYON" sets it and "BUSYOFF" clears it, so every
 * other update acts on the dialog from the last show. On the main thread the work runs directly;
 * from any other thread a task holding the values is posted to the main looper.
 */
package app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import at.grabner.circleprogress.CircleProgressView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import pl.renrovel.seris_smart_gps.R;

public class BusyMessageReceiver extends BroadcastReceiver {
    public final Context context;
    public Dialog busyDialog;
    public final AppUtils busyController = AppUtils.InstanceHolder.instance;

    public BusyMessageReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Intents with no extras, or with no "MESSAGE" string, are ignored.
        if (bundle == null) {
            return;
        }

        String message = bundle.getString("MESSAGE");

        if (message == null) {
            return;
        }

        // Messages that match no case do nothing.
        switch (message) {
            case "busychangemsg": {
                String newMsg = bundle.getString("MSG", "");
                // On the main thread the text is set inline; from any other thread the new text is
                // posted to the main looper instead.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    busyController.setLoadingText(busyDialog, newMsg);
                }
                else new Handler(Looper.getMainLooper()).post(new BusyMessageTask(this, newMsg, 1));
                break;
            }
            case "busymode": {
                int mode = bundle.getInt("mode", 0);
                // Missing mode or valuemax extras default to 0.
                float valueMax = bundle.getFloat("valuemax", 0);
                if (Looper.getMainLooper().getThread() == Thread.currentThread())
                    busyController.updateLoadingProgress(
                            busyDialog, mode, valueMax);
                else new Handler(Looper.getMainLooper()).post(new ValueRunnable(this, mode, valueMax));
                break;
            }
            case "BUSYON": {
                String mgs = bundle.getString("MSG", "");
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    // The current dialog is passed in and the returned one replaces it, so the
                    // field holds what "BUSYOFF" will later dismiss.
                    busyDialog = busyController.showLoadingDialog(this.context, busyDialog, mgs);
                }
                else new Handler(Looper.getMainLooper()).post(new BusyMessageTask(this, mgs, 0));
                break;
            }
            case "BUSYOFF": {
                // Turning off with no dialog shown does nothing. Setting the field to null after
                // dismiss means the next "BUSYON" passes null.
                if (busyDialog == null) {
                    return;
                }
                busyDialog.dismiss();
                busyDialog = null;
                break;
            }
            case "busyprogress": {
                float step = bundle.getFloat("step", 0);
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    // A progress step that arrives with no dialog shown is dropped.
                    if (busyDialog == null) {
                        return;
                    }
                    ((CircleProgressView) busyDialog.findViewById(R.id.circle_progress2)).setValue(step);
                }
                else new Handler(Looper.getMainLooper()).post(new ProgressUpdater(this, step));
                break;
            }
        }
    }
}
