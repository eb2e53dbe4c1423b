/*
 * Carries only the editor and a mode, both fixed at construction; it defines no behavior itself,
 * so the code that reads mode decides the action.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

/**
 * Tells DismissProgressRunnable what to do after a request of the alarm editor: mode 0 closes the
 * editor and notifies the map, mode 1 hides the additional conditions.
 */
public class AlarmActivityCallback implements TemperatureAlarmManager.AlarmResultCallback {
    public final TemperatureAlarm_Activity host;
    public final int mode;

    public AlarmActivityCallback(TemperatureAlarm_Activity host, int mode) {
        this.host = host;
        this.mode = mode;
    }
}
