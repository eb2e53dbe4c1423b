/*
 * Only the action code is set here; the dialog, the request and the callback handling all come
 * from RemoveAlarmClickListener.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

/**
 * Deletes the edited alarm definition after the user confirms (DELETE, action 0).
 */
public class DeleteAlarmClickListener extends RemoveAlarmClickListener {

    public DeleteAlarmClickListener(TemperatureAlarm_Activity activity, TemperatureAlarmManager.AlarmResultCallback callback) {
        super(activity, callback);
        // This runs after super, so it replaces whatever value the parent constructor left in
        // action.
        action = 0;
    }
}
