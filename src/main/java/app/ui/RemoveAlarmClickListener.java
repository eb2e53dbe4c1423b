/*
 * Click handler that asks the user to confirm a removal in a message dialog built on the activity,
 * with texts from its string resources. On confirmation it passes the current alarm's id and this
 * listener's action value to TemperatureAlarmManager.saveAlarmDefinition, and the given callback
 * receives the result.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

import pl.renrovel.seris_smart_gps.R;

@SuppressWarnings("WeakerAccess")
public class RemoveAlarmClickListener implements View.OnClickListener {

    public final TemperatureAlarm_Activity activity;
    public final TemperatureAlarmManager.AlarmResultCallback callback;
    // 1 removes the alarm's additional conditions, 0 deletes the alarm (DeleteAlarmClickListener)
    public int action = 1;

    public RemoveAlarmClickListener(TemperatureAlarm_Activity activity, TemperatureAlarmManager.AlarmResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only one dialog button gets a listener; the other listener arguments are null, so
        // choosing anything else saves nothing.
        new MessageDialog().showMessageDialogAsync(activity, activity.getString(R.string.confirmation),
                activity.getString(R.string.remove_questionMark), true, true,
                activity.getString(R.string.remove), activity.getString(R.string.cancel),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads the shared alarm settings when the user confirms, not when the
                        // button was clicked; the callback receives the result.
                        TemperatureAlarmManager alarmManager = new TemperatureAlarmManager(activity);
                        // The action field is read when the user confirms, so changing it after
                        // the click but before confirmation changes what is saved.
                        alarmManager.saveAlarmDefinition(TemperatureAlarm_Activity.alarmSettings.getId(),
                                2, action, "",
                                callback);
                    }
                }, null, null);
    }
}
