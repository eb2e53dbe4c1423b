package app.ui;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Shows the range picked so far in the title of the temperature range dialog.
 */
public final class SettingsHost implements NumberPicker.OnValueChangeListener {
    public final PickerHelper helper;
    public final NumberPicker fromIntPicker, fromFracPicker, toIntPicker, toFracPicker;
    public final MessageDialog holder;

    public SettingsHost(PickerHelper helper, NumberPicker fromIntPicker, NumberPicker fromFracPicker,
                        NumberPicker toIntPicker, NumberPicker toFracPicker, MessageDialog holder) {
        this.helper = helper;
        this.fromIntPicker = fromIntPicker;
        this.fromFracPicker = fromFracPicker;
        this.toIntPicker = toIntPicker;
        this.toFracPicker = toFracPicker;
        this.holder = holder;
    }

    // Reads a pair the way TemperatureClickListener does: the sign comes from the whole part.
    public static String format(NumberPicker intPicker, NumberPicker fracPicker) {
        int whole = intPicker.getValue() - PickerHelper.HALF_RANGE;
        double value = fracPicker.getValue() / 10.0 + Math.abs(whole);
        return String.format(Locale.US, "%.1f", whole < 0 ? -value : value);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        helper.showTemperatureRange(holder.dialogView, format(fromIntPicker, fromFracPicker), format(toIntPicker, toFracPicker));
    }
}
