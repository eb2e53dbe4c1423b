/*
 * Shared switch listener that copies the checked state into the static temperature-alarm settings,
 * so toggling the switch chooses whether the default notification is used.
 */
package app.ui;

import android.widget.CompoundButton;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

public final class DefaultNotificationListener implements CompoundButton.OnCheckedChangeListener {
    public static final DefaultNotificationListener INSTANCE = new DefaultNotificationListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean useDefaultNotification) {
        TemperatureAlarm_Activity.alarmSettings.useDefaultNotification = useDefaultNotification;
    }
}
