/*
 * Confirms a temperature-alarm range picked on four NumberPickers in a MessageDialog. Each bound
 * is rebuilt from an integer picker, which is offset by PickerHelper.HALF_RANGE, and a tenths
 * picker. An inverted range opens an error dialog and leaves the picker open. A valid range closes
 * the dialog, stores both bounds, marks the settings valid and refreshes the activity text.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;

import pl.renrovel.seris_smart_gps.R;

public final class TemperatureClickListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final Context context;
    public final AlarmSettings settings;
    public final PickerHelper.FilterMarker alarmListener;
    public final AlarmState alarmState;

    public TemperatureClickListener(MessageDialog dialog, Context context, AlarmSettings settings, PickerHelper.FilterMarker alarmListener, AlarmState alarmState) {
        this.dialog = dialog;
        this.context = context;
        this.settings = settings;
        this.alarmListener = alarmListener;
        this.alarmState = alarmState;
    }

    @Override
    public final void onClick(View v) {
        double fromTemp; double toTemp;
        View dialogView = dialog.dialogView;
        NumberPicker fp_i = dialogView.findViewById(R.id.fromPickerIntegers);
        NumberPicker fp_f = dialogView.findViewById(R.id.fromPickerFraction);
        NumberPicker tp_i = dialogView.findViewById(R.id.toPickerIntegers);
        NumberPicker tp_f = dialogView.findViewById(R.id.toPickerFraction);
        // The integer picker's value is shifted by HALF_RANGE so that it can represent negative
        // degrees.
        int i1 = fp_i.getValue() - PickerHelper.HALF_RANGE;
        // The tenths are added to the magnitude and the sign is applied afterwards. For example, a
        // shifted value of -3 with a fraction of 5 gives 3.5, then -3.5. A shifted value of 0
        // always gives a non-negative result.
        double d = (fp_f.getValue() / 10.0) + (double) Math.abs(i1);
        int i2 = 1;
        if (i1 < 0) i2 = -1;
        fromTemp = d * i2;
        i1 = tp_i.getValue() - PickerHelper.HALF_RANGE;
        i2 = 1;
        d = (tp_f.getValue() / 10.0) + (double) Math.abs(i1);
        if (i1 < 0) i2 = -1;
        toTemp = d * i2;
        // Equal bounds are accepted; only a lower bound above the upper bound is rejected.
        if (fromTemp > toTemp) {
            new MessageDialog().showSimpleDialog(
                    context,
                    context.getString(R.string.temperaturesAlarm),
                    context.getString(R.string.incorrectTemperatureRange),
                    context.getString(R.string.close));
        } else {
            // Clears the shared shown flag before dismissing, so the picker dialog can be opened
            // again.
            PickerHelper.dialogShown = false;
            dialog.dialog.dismiss();
            settings.setTemperatureLo(fromTemp);
            settings.setTemperatureHi(toTemp);
            settings.setValid(true);
            // A null listener still saves the settings but skips the on-screen refresh.
            if (alarmListener != null) {
                TemperatureAlarm_Activity act = ((TemperatureAlarm_Activity.TemperatureAlarmListener) alarmListener).activity;
                AlarmZone zone = TemperatureAlarm_Activity.alarmSettings;
                act.setSelectedDriverText(settings, alarmState);
            }
        }
    }
}
