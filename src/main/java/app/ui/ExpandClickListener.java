/*
 * Click handler that shows or hides the temperature alarm's additional-conditions layout, keeping
 * the expanded state in the clicked view's integer tag.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

import pl.renrovel.seris_smart_gps.R;

public class ExpandClickListener implements View.OnClickListener {
    public final TemperatureAlarm_Activity activity;

    public ExpandClickListener(TemperatureAlarm_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag must already hold an Integer or unboxing fails. A tag of 0 is passed as is and
        // stored back as 1, so the next click passes 1.
        int expanded = (Integer) view.getTag();
        View layout = activity.findViewById(R.id.tempAlarm_additionalCondLayout);
        ImageView imageView = activity.findViewById(R.id.orderDetails_stageMoreImage);
        TemperatureAlarm_Activity activity = this.activity;
        activity.toggleAdditionalConditions(true, expanded, layout, imageView);
        // The tag toggles between 0 and 1 on every click
        view.setTag((expanded) ^ 1);
    }
}
