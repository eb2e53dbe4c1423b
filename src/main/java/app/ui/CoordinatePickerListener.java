/*
 * When the range dialog appears, this listener sets up the dialog for editing a low and a high
 * bound taken from the AlarmSettings. It links the positive button to a TemperatureClickListener
 * and sets up four number pickers: an integer picker and a one-digit fraction picker for each
 * bound. Every picker reports changes to a single SettingsHost. Last, the current range is shown
 * as text with one decimal.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public final class CoordinatePickerListener
        implements DialogInterface.OnShowListener {

    public final PickerHelper settings;
    public final MessageDialog holder;
    public final Context context;
    public final AlarmSettings coordinate;
    public final PickerHelper.FilterMarker callback;
    public final AlarmState units;

    public CoordinatePickerListener(
            PickerHelper settings,
            MessageDialog holder,
            Context context,
            AlarmSettings coordinate,
            PickerHelper.FilterMarker callback,
            AlarmState units) {
        this.settings = settings;
        this.holder = holder;
        this.context = context;
        this.coordinate = coordinate;
        this.callback = callback;
        this.units = units;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        PickerHelper settings = this.settings;
        MessageDialog holder = this.holder;
        Context context = this.context;
        AlarmSettings coordinate = this.coordinate;
        PickerHelper.FilterMarker callback = this.callback;
        AlarmState units = this.units;
        // Fails with a NullPointerException before any view is changed if no PickerHelper was
        // supplied.
        Objects.requireNonNull(settings);

        View view = holder.dialogView;
        // The dialog must be an androidx AlertDialog. Its buttons can be looked up here because
        // they exist once the dialog is shown.
        Button b = ((androidx.appcompat.app.AlertDialog) dialog).getButton(
                DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new TemperatureClickListener(holder,
                context, coordinate, callback, units));

        String comma = settings.decimalSeparator;
        ((TextView) view.findViewById(R.id.fromPickerComma)).setText(comma);
        ((TextView) view.findViewById(R.id.toPickerComma)).setText(comma);

        NumberPicker fromIntPicker = view.findViewById(R.id.fromPickerIntegers);
        NumberPicker fromFracPicker = view.findViewById(R.id.fromPickerFraction);
        NumberPicker toIntPicker = view.findViewById(R.id.toPickerIntegers);
        NumberPicker toFracPicker = view.findViewById(R.id.toPickerFraction);

        SettingsHost listener = new SettingsHost(settings,
                fromIntPicker, fromFracPicker, toIntPicker,
                toFracPicker, holder);

        // Index i is labelled i - HALF_RANGE with a trailing space, so index HALF_RANGE shows "0 "
        // and index 0 shows the most negative whole number.
        String [] integerValues = new String[PickerHelper.RANGE_SIZE];
        for (int i = 0; i < integerValues.length; i++) {
            int amount = i - PickerHelper.HALF_RANGE;
            integerValues[i] = Integer.toString(amount) + " ";
        }

        // The int cast truncates toward zero, so -3.7 selects index HALF_RANGE - 3, whose label is
        // "-3 ".
        int fromValue = PickerHelper.HALF_RANGE + (int) coordinate.getTemperatureLo();
        settings.setupPicker(fromIntPicker, listener, integerValues, fromValue);

        // The sign is dropped and only the first decimal digit is kept. For -3.7, abs % 1 gives
        // about 0.7, times 10000 rounds to 7000, and 7000 / 1000 gives 7. Rounding first stops a
        // stored 0.6999... from becoming 6. Integer division truncates, so 0.75 becomes 7.
        int rawFract = (int) Math.round(
                Math.abs(coordinate.getTemperatureLo()) %
                1 * 10_000);
        int fractValue = rawFract / 1_000;

        fromFracPicker.setMinValue(0);
        fromFracPicker.setMaxValue(9);
        fromFracPicker.setValue(fractValue);
        fromFracPicker.setOnValueChangedListener(listener);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes only by scrolling.
        fromFracPicker.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The high bound uses the same truncating mapping and label array as the low bound.
        int toValue = PickerHelper.HALF_RANGE + (int) coordinate.getTemperatureHi();
        settings.setupPicker(toIntPicker, listener, integerValues, toValue);

        int rawFract2 = (int) Math.round(
                Math.abs(coordinate.getTemperatureHi()) %
                1 * 10_000);
        int fractValue2 = rawFract2 / 1_000;

        toFracPicker.setMinValue(0);
        toFracPicker.setMaxValue(9);
        toFracPicker.setValue(fractValue2);
        toFracPicker.setOnValueChangedListener(listener);
        toFracPicker.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Locale.US always formats with a dot, whatever settings.decimalSeparator shows, so -3.7
        // is passed as "-3.7".
        settings.showTemperatureRange(view,
                String.format(Locale.US, "%.1f",
                coordinate.getTemperatureLo()),
                String.format(Locale.US, "%.1f",
                coordinate.getTemperatureHi()));
    }
}
