package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

import pl.renrovel.seris_smart_gps.R;

/**
 * Deletes the edited alarm definition after the user confirms (DELETE, action 0).
 */
public class DeleteAlarmClickListener implements View.OnClickListener {
    public final TemperatureAlarm_Activity activity;
    public final TemperatureAlarmManager.AlarmResultCallback callback;

    public DeleteAlarmClickListener(TemperatureAlarm_Activity activity, TemperatureAlarmManager.AlarmResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        new MessageDialog().showMessageDialogAsync(activity, activity.getString(R.string.confirmation),
                activity.getString(R.string.remove_questionMark), true, true,
                activity.getString(R.string.remove), activity.getString(R.string.cancel),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new TemperatureAlarmManager(activity).saveAlarmDefinition(
                                TemperatureAlarm_Activity.alarmSettings.getId(), 2, 0, "", callback);
                    }
                }, null, null);
    }
}
