/*
 * Click handler for the temperature alarm screen. Each click shows or hides the notification
 * conditions panel and flips a 0/1 mode kept in the clicked view's tag.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

import pl.renrovel.seris_smart_gps.R;

public class AlarmNotificationClickListener implements View.OnClickListener {
    public final TemperatureAlarm_Activity activity;

    public AlarmNotificationClickListener(TemperatureAlarm_Activity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The view's tag must already hold an Integer, or the cast or unboxing fails.
        int mode = ((Integer) v.getTag()).intValue();
        this.activity.toggleAdditionalConditions(true, mode, this.activity.findViewById(R.id.tempAlarm_notificationsLayout), (ImageView) this.activity.findViewById(R.id.tempAlarm_notificationsImage));
        // XOR with 1 swaps 0 and 1, so the next click passes the opposite mode to the activity.
        v.setTag(Integer.valueOf(mode ^ 1));
    }
}
