/*
 * Builds a dialog for picking the begin and end of an IntervalState, by date and optionally by
 * time. Two toggle buttons act as tabs, and each shows its own date and time pickers. showDialog
 * inflates the layout, applies any min/max limits and seeds the pickers from the range or from
 * now. It then opens the requested tab and writes the visible day to a label. The Set button goes
 * to GpsSettingsClickListener, which is given this picker. Tab presses go to TimeToggleListener,
 * which reuses showSelectedTab and refreshes the label.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import pl.renrovel.seris_smart_gps.R;

public class DateRangePicker
{
	static public DateRangePicker instance;

	/**
	 * Receives the dialog and the id of the pressed button, with the same shape as a dialog button
	 * click.
	 */
	static public interface PickListener
	{
		public void onClick(DialogInterface dialog, int which);
	}

	public final Context context;
	final public IntervalState range;
	public final PickListener pickListener;
	public AlertDialog dialog;
	/**
	 * These optional picker bounds are in epoch milliseconds, and zero means no bound is applied.
	 */
	public long beginMinDate;
	public long beginMaxDate;
	public long endMinDate;
	public long endMaxDate;
	/**
	 * One listener, created with this picker so it can reach its state, is shared by both date
	 * pickers.
	 */
	public final DatePicker.OnDateChangedListener dateChangedListener = new DateChangedListener(this);


	public DateRangePicker(Context contex, IntervalState range, PickListener pickListener)
	{
		this.context = contex;
		this.range = range;
		this.pickListener = pickListener;
	}

	/**
	 * beginView chooses which tab opens first, and displaytime false hides both time pickers so
	 * only dates can be picked.
	 */
	public void showDialog(boolean beginView, boolean displaytime)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.timePickerDialogTheme);

		builder.setCancelable(true);
		builder.setView(R.layout.alertdialog_datepicker);

		//Set up dialog buttons
		builder.setPositiveButton(context.getString(R.string.set), new GpsSettingsClickListener(this));
		builder.setNegativeButton(context.getString(R.string.cancel), null);

		dialog = builder.create();

		// The dialog is shown before its child views are looked up, since the custom layout is
		// inflated while it is being shown.
		dialog.show();

		//Initialize child components
		ToggleButton beginButton, endButton;

		beginButton = (ToggleButton) dialog.findViewById(R.id.time_beginButton);
		endButton = (ToggleButton) dialog.findViewById(R.id.time_endButton);

		//Date and time ranges are set using dialog tabs
		//Set up tab switching
		TimeToggleListener tabsListener = new TimeToggleListener();

		beginButton.setOnCheckedChangeListener(tabsListener);
		endButton.setOnCheckedChangeListener(tabsListener);

		//Initialize pickers
		DatePicker beginDate = (DatePicker) dialog.findViewById(R.id.datePickerBegin);
		TimePicker beginTime = (TimePicker) dialog.findViewById(R.id.timePickerBegin);
		DatePicker endDate = (DatePicker) dialog.findViewById(R.id.datePickerEnd);
		TimePicker endTime = (TimePicker) dialog.findViewById(R.id.timePickerEnd);

		if (!displaytime)
		{
			beginTime.setVisibility(View.GONE);
			endTime.setVisibility(View.GONE);
		}

		beginTime.setIs24HourView(true);
		endTime.setIs24HourView(true);

		// A zero limit leaves the picker's own default bound in place.
		if (this.beginMinDate != 0)
		{
			beginDate.setMinDate(this.beginMinDate);
		}
		if (this.beginMaxDate != 0)
		{
			beginDate.setMaxDate(this.beginMaxDate);
		}

		if (this.endMinDate != 0)
		{
			endDate.setMinDate(this.endMinDate);
		}
		if (this.endMaxDate != 0)
		{
			endDate.setMaxDate(this.endMaxDate);
		}


		// The defaults are the current moment, and a nonzero range field replaces them, so a range
		// with beginTime 0 opens the begin tab at now.
		if (beginDate != null && endDate != null)
		{
			//Set default values
			Calendar dateBegin = Calendar.getInstance();
			Calendar dateEnd = Calendar.getInstance();

			beginTime.setIs24HourView(true);
			endTime.setIs24HourView(true);

			//Set selected values
			if (this.range.beginTime != 0)
			{
				dateBegin.setTimeInMillis(this.range.beginTime);
			}
			if (this.range.endTime != 0)
			{
				dateEnd.setTimeInMillis(this.range.endTime);
			}

			//Setup date pickers' values
			beginDate.init(dateBegin.get(Calendar.YEAR), dateBegin.get(Calendar.MONTH), dateBegin.get(Calendar.DAY_OF_MONTH), this.dateChangedListener);
			endDate.init(dateEnd.get(Calendar.YEAR), dateEnd.get(Calendar.MONTH), dateEnd.get(Calendar.DAY_OF_MONTH), this.dateChangedListener);

			// setHour and setMinute exist from API 23, so older releases fall back to
			// setCurrentHour and setCurrentMinute.
			if (Build.VERSION.SDK_INT >= 23)
			{
				beginTime.setHour(dateBegin.get(Calendar.HOUR_OF_DAY));
				beginTime.setMinute(dateBegin.get(Calendar.MINUTE));
				endTime.setHour(dateEnd.get(Calendar.HOUR_OF_DAY));
				endTime.setMinute(dateEnd.get(Calendar.MINUTE));
			}
			else
			{
				beginTime.setCurrentHour(dateBegin.get(Calendar.HOUR_OF_DAY));
				beginTime.setCurrentMinute(dateBegin.get(Calendar.MINUTE));
				endTime.setCurrentHour(dateEnd.get(Calendar.HOUR_OF_DAY));
				endTime.setCurrentMinute(dateEnd.get(Calendar.MINUTE));
			}
		}

		//Depending on whether begin or end date is set, appropriate date and time pickers must be visible
		showSelectedTab(dialog.findViewById(R.id.calBegin), dialog.findViewById(R.id.calEnd), beginButton, endButton, beginView);

		//Change delete color
		Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		// Recolours the Cancel button, which getButton returns only after the dialog is shown.
		btn.setTextColor(ContextCompat.getColor(context, R.color.deleteButton));

		//Calendar to compute day of week
		Calendar cal = Calendar.getInstance();
		// The label describes whichever tab opens first, giving the weekday name, the day number,
		// the short month and the four-digit year.
		int year, month, day;

		//Begin interval tab selected
		if (beginView)
		{
			year = beginDate.getYear();
			month = beginDate.getMonth();
			day = beginDate.getDayOfMonth();
		}
		//End interval tab selected
		else
		{
			year = endDate.getYear();
			month = endDate.getMonth();
			day = endDate.getDayOfMonth();
		}
		//Reset time to midnight
		cal.set(year, month, day, 0, 0, 0);
		TextView dateLabel = ((TextView) dialog.findViewById(R.id.calDateTxt));

		//Set computed date to label
		dateLabel.setText(DateFormat.format("EEEE d MMM yyyy", cal.getTime().getTime()).toString());

		dialog.setOnDismissListener(ClearOnDismissListener.instance);
	}

	/**
	 * Returns silently if any view is missing, so callers may pass raw findViewById results.
	 * Otherwise exactly one panel is visible and only its button is checked, which makes the
	 * toggles act like radio tabs.
	 */
	public final void showSelectedTab(View begin, View end, ToggleButton beginBtn, ToggleButton endBtn, boolean beginView)
	{
		if (begin == null || end == null || beginBtn == null || endBtn == null)
		{
			return;
		}
		//Begin interval tab selected
		if (beginView)
		{
			begin.setVisibility(View.VISIBLE);
			end.setVisibility(View.GONE);

			beginBtn.setChecked(true);
			endBtn.setChecked(false);
		}
		//End interval tab selected
		else
		{
			begin.setVisibility(View.GONE);
			end.setVisibility(View.VISIBLE);

			beginBtn.setChecked(false);
			endBtn.setChecked(true);
		}
	}

	/**
	 * This class is non-static so it can call showSelectedTab, and one instance serves both
	 * toggles, telling them apart by the pressed button's id.
	 */
	public class TimeToggleListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked)
		{
			//Just ignore callbacks when checked state is changed by code
			if (!btn.isPressed())
			{
				return;
			}

			// Views are found through the button's root view, so the handler needs only the toggle
			// it was given.
			View root = btn.getRootView();

			ToggleButton beginButton = (ToggleButton) root.findViewById(R.id.time_beginButton);
			ToggleButton endButton = (ToggleButton) root.findViewById(R.id.time_endButton);
			View begin = root.findViewById(R.id.calBegin);
			View end = root.findViewById(R.id.calEnd);

			//Make appropriate date and time pickers visible
			showSelectedTab(begin, end, beginButton, endButton, btn.getId() == R.id.time_beginButton);

			//After that print the selected date
			DatePicker date;
			Calendar cal = Calendar.getInstance();

			//Which button pressed
			switch (btn.getId())
			{
				//First tab selected
				case R.id.time_beginButton:
					begin.setVisibility(View.VISIBLE);
					end.setVisibility(View.GONE);

					beginButton.setChecked(true);
					endButton.setChecked(false);

					//Select "begin to" date picker to get values
					date = (DatePicker) root.findViewById(R.id.datePickerBegin);

					break;
				//Second tab selected
				default:
					begin.setVisibility(View.GONE);
					end.setVisibility(View.VISIBLE);

					beginButton.setChecked(false);
					endButton.setChecked(true);

					//Select date picker from second tab
					date = (DatePicker) root.findViewById(R.id.datePickerEnd);

					break;
			}

			//Set date from selected picker to calendar object
			cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), 0, 0, 0);

			//Set the date to label
			TextView dateLabel = ((TextView) root.getRootView().findViewById(R.id.calDateTxt));

			dateLabel.setText(DateFormat.format("EEEE d MMM yyyy", cal.getTime().getTime()).toString());
		}
	}
}
