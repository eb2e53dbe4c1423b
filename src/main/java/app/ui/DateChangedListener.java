/*
 * Keeps a begin and an end date picker in order: on a change it shows the chosen date as text,
 * reads both pickers as timestamps, resets the other picker's limits from the screen's stored
 * bounds, and moves that picker to the new date if the pair would be reversed.
 */
package app.ui;

import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import pl.renrovel.seris_smart_gps.R;

public final class DateChangedListener implements DatePicker.OnDateChangedListener {
    public final DateRangePicker screen;
    public DateChangedListener(DateRangePicker screen) {
        this.screen = screen;
    }
    public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        long selectedDate = calendar.getTimeInMillis();
	    ((TextView)datePicker.getRootView().findViewById(R.id.calDateTxt)).
                setText(DateFormat.format("EEEE d MMM yyyy",selectedDate).toString());

        DatePicker datePickerBegin = (DatePicker) datePicker.getRootView().findViewById(R.id.datePickerBegin);
        // Only year, month and day change here, so the midnight time and millisecond field from
        // the earlier set carry over and the timestamps compare by date alone.
        calendar.set(datePickerBegin.getYear(),datePickerBegin.getMonth(),datePickerBegin.getDayOfMonth());
        long beginDate = calendar.getTimeInMillis();

        DatePicker datePickerEnd = (DatePicker) datePicker.getRootView().findViewById(R.id.datePickerEnd);
        calendar.set(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth());
        long endDate = calendar.getTimeInMillis();

        if( datePicker.getId() == R.id.datePickerBegin) {
            // The wide fixed bound goes first so a limit left from an earlier change is cleared
            // when the screen's value is 0, meaning no limit.
            datePickerEnd.setMinDate(-2208988800000L);
            if (this.screen.endMinDate != 0) datePickerEnd.setMinDate(this.screen.endMinDate);
            datePickerEnd.setMaxDate(4133890800000L);
            if (this.screen.endMaxDate != 0) datePickerEnd.setMaxDate(this.screen.endMaxDate);
            // Example: begin moved to 10 May while end shows 5 May makes end jump to 10 May.
            if( beginDate > endDate ) {
                datePickerEnd.updateDate(year,monthOfYear,dayOfMonth);
            }
        } else {
            datePickerBegin.setMinDate(-2208988800000L);
            if (this.screen.beginMinDate != 0) datePickerBegin.setMinDate(this.screen.beginMinDate);
            datePickerBegin.setMaxDate(4133890800000L);
            if (this.screen.beginMaxDate != 0) datePickerBegin.setMaxDate(this.screen.beginMaxDate);
            if( endDate < beginDate) {
                datePickerBegin.updateDate(year,monthOfYear,dayOfMonth);
            }
        }
    }
}
