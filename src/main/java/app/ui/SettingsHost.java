/*
 * A value-change listener that rebuilds both range ends from their pickers on every change and
 * hands them to PickerHelper for the dialog view.
 */
package app.ui;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * The four pickers of the temperature range dialog; any change rewrites the range shown in the
 * dialog title.
 */
public final class SettingsHost implements NumberPicker.OnValueChangeListener {
    public final PickerHelper helper;
    public final NumberPicker fromInt, fromFrac, toInt, toFrac;
    public final MessageDialog holder;

    public SettingsHost(PickerHelper helper, NumberPicker fromInt, NumberPicker fromFrac, NumberPicker toInt, NumberPicker toFrac, MessageDialog holder) {
        this.helper = helper;
        this.fromInt = fromInt;
        this.fromFrac = fromFrac;
        this.toInt = toInt;
        this.toFrac = toFrac;
        this.holder = holder;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        helper.showTemperatureRange(holder.dialogView, text(fromInt, fromFrac), text(toInt, toFrac));
    }

    // the sign is carried by the integer picker only, as the dialog sets them up
    public static String text(NumberPicker integers, NumberPicker fraction) {
        // The integer picker is offset by HALF_RANGE so that negative numbers fit a non-negative
        // picker. For example, a value of HALF_RANGE - 3 with fraction 5 gives -3.5. A whole part
        // of 0 always yields a non-negative text.
        int whole = integers.getValue() - PickerHelper.HALF_RANGE;
        double value = Math.abs(whole) + fraction.getValue() / 10.0;
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.1f", whole < 0 ? -value : value);
    }
}
