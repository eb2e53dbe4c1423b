/*
 * Worker-thread job that sends one alarm definition change to the server. It posts
 * ShowUploadingRunnable to the main looper first and DismissProgressRunnable last, from finally.
 * Both go to the same looper in that order, so the dialog exists before the dismiss step reads
 * progressDialog. The success flag is set before the final post, and the dismiss step reads it.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

public class SaveAlarmTask implements Runnable {

    public final TemperatureAlarmManager manager;
    public final int httpMethod;
    public final String jsonData;
    public final int action;
    public final String path;
    public final TemperatureAlarmManager.AlarmResultCallback callback;

    public Dialog progressDialog;
    public boolean success;

    public SaveAlarmTask(TemperatureAlarmManager manager, int httpMethod, String jsonData, int action, String path, TemperatureAlarmManager.AlarmResultCallback callback) {

        this.manager = manager;
        this.httpMethod = httpMethod;
        this.jsonData = jsonData;
        this.action = action;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {

        // Pokazanie okna postępu (w głównym wątku)

        new Handler(Looper.getMainLooper()).post(new ShowUploadingRunnable(this));

        try {

            ServerApi.ApiResult response = null;

            // httpMethod 0 posts jsonData and 2 sends a delete. Any other value returns without a
            // request, but finally still posts the dismiss step, with success left false.
            switch(this.httpMethod) {

                case 0 : {

                    // POST

                    response = this.manager.apiClient.getDataByApiCommand(this.manager.context, (AccountSettings) Session.accountSettings.clone(), "alarms/definitions/mobile", this.jsonData, "alarms/definitions/mobile".concat("_POST"));
                    break;
                }

                case 2 : {

                    // DELETE
                    String definitionsPath = this.action == 0 ? "alarms/definitions" : "alarms/definitions/mobile";
                    // Action 0 targets the general definitions path and any other action the
                    // mobile one. With action 0 and path "17", the delete goes to
                    // "alarms/definitions/17" with "alarms/definitions_DELETE" as the last
                    // argument.
                    response = manager.apiClient.deleteDataByApiCommand(manager.context, (AccountSettings) Session.accountSettings.clone(), definitionsPath.concat("/").concat(this.path), definitionsPath.concat("_DELETE"));
                    break;

                } default: return;
            }

            // Only code 200 counts as success. Any other code shows the server's error message.
            if (response.code == 200) {

                this.success = true;

            } else {

                new MessageDialog().showSimpleDialog(manager.context, manager.context.getString(R.string.errorDuringUploadingData), response.errorMessage, manager.context.getString(R.string.close));
                this.success = false;
            }
        } finally {

            // Zakończenie pracy - ukrycie dialogu (w głównym wątku)

            new Handler(Looper.getMainLooper()).post(new DismissProgressRunnable(this));
        }
    }
}
