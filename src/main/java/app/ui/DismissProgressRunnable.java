/*
 * Runs on the main thread after a SaveAlarmTask finishes its request. It closes the task's
 * progress dialog, then, if the task has a callback, acts on the result in the host screen. The
 * callback's mode picks the action: mode 0 closes the host by back navigation and sends a local
 * broadcast to the map receiver, and any other mode hides the additional-conditions layout. Each
 * of these actions happens only when the task recorded success.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.activity.ComponentActivity;

import pl.renrovel.seris_smart_gps.R;

public class DismissProgressRunnable implements Runnable {

    private final SaveAlarmTask task;

    public DismissProgressRunnable(SaveAlarmTask task) {

        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.progressDialog != null) {

            this.task.progressDialog.dismiss();
            // Clearing the field after dismissing means a second run on the same task leaves the
            // dialog alone.
            this.task.progressDialog = null;
        }

        if(this.task.callback != null) {

            final boolean success = this.task.success;
            final int httpMethod = this.task.httpMethod;
            final int action = this.task.action;

            // AlarmResultCallback declares no members, so a callback given to SaveAlarmTask must
            // be an AlarmActivityCallback, or this cast throws ClassCastException.
            AlarmActivityCallback alarmActivityCallback = (AlarmActivityCallback) this.task.callback;

            // Przekazanie danych do właściwej aktywności
            switch(alarmActivityCallback.mode) {

                case 0 : {

                    ComponentActivity hostActivity = (ComponentActivity) alarmActivityCallback.host;

                    if (success) {

                        hostActivity.onBackPressed();

                        // Powiadomienie aktywności mapy
                        Intent sendTempierature = new Intent("MAP_ACTIVITY_RECEIVER");

                        String message;
                        if (httpMethod == 0) {

                            message = "TEMP_ALARM_ADDED_EDITED";

                        } else if (httpMethod == 2 && action == 0) {

                            message = "TEMP_ALARM_DELETED";

                        } else {

                            // This break leaves the whole switch, not just the if. For other
                            // method and action pairs, such as httpMethod 2 with action 1, the
                            // host is still closed but no broadcast is sent.
                            break;
                        }

                        sendTempierature.putExtra("MESSAGE", message);
                        LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(sendTempierature);
                    }

                    break;
                }

                default: {

                    // Ukrycie warunków dodatkowych

                    Activity activity = (Activity) alarmActivityCallback.host;

                    if (success) {

                        activity.findViewById(R.id.tempAlarm_additionalCondLayout).setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }
}
