/*
 * Supports picker dialogs. It fills a NumberPicker whose positions index a string array, writes a
 * from–to temperature title into a view, and tracks in a static flag whether a dialog is showing;
 * DismissClickListener resets that flag. context must be assigned before showTemperatureRange is
 * called.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;

import pl.renrovel.seris_smart_gps.R;

public class PickerHelper {
    /**
     * Evaluates to 300, so HALF_RANGE is 150.
     */
    public static final int RANGE_SIZE = (Math.abs(-150) + 150);
    public static final int HALF_RANGE = (RANGE_SIZE / 2);
    /**
     * Static, so it is shared by every instance and cleared when a dialog is dismissed.
     */
    public static boolean dialogShown = false;
    public Context context;
    public final String decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());

    public final void showTemperatureRange(View view, String start, String end) {
        ((TextView) view.findViewById(com.google.firebase.R.id.title)).setText(String.format(this.context.getString(R.string.temperatureFromToFormat), start, end));
    }

    public static class DismissClickListener implements DialogInterface.OnClickListener {
        public DismissClickListener(MessageDialog dialog) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogShown = false;
            dialog.dismiss();
        }
    }

    public interface FilterMarker {
    }

    public final void setupPicker(NumberPicker picker, NumberPicker.OnValueChangeListener listener, String[] data, int value) {
        picker.setDisplayedValues(data);
        picker.setMinValue(0);
        // The value must lie between 0 and data.length - 1; with three strings that is 0 to 2.
        picker.setMaxValue(data.length - 1);
        picker.setValue(value);
        picker.setOnValueChangedListener(listener);
        picker.setDescendantFocusability(393216);
    }
}
