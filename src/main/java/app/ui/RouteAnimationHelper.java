/*
 * Turns the selected entry of the route-animation time-range string array into a begin and end
 * time in epoch milliseconds, and drives the custom date-range picker. The shared IntervalState is
 * read and changed in place: onIntervalClick opens a DateRangePicker bound to it through
 * MapMenuHandler, updateCustomRange keeps its end inside the allowed span and shows both times,
 * and computeTimeRange checks custom ranges, shows error dialogs and calls the callback only when
 * the range passes. The activity supplies resources, views and dialogs. Returned times are cut
 * down to whole seconds.
 */
package app.ui;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationHelper {

    public final Activity activity;

    public RouteAnimationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the string from an array resource at the specified index.
     * If index is out of bounds, returns an empty string.
     */
    public String getStringArrayItem(int arrayResId, int index) {
        // An index equal to or past the array length yields "", e.g. a 4-item array with index 4.
        return (index >= activity.getResources().getStringArray(arrayResId).length)
                ? ""
                : activity.getResources().getStringArray(arrayResId)[index];
    }

    /**
     * If the custom range is selected, keeps its end within the allowed range size
     * and shows the begin and end times.
     */
    public void updateCustomRange(IntervalState state, int rangeSelectedIndex, long maxRangeSizeMillis) {
        String rangeSelectedValue = getStringArrayItem(R.array.routeAnimation_time_ranges, rangeSelectedIndex);
        if (rangeSelectedValue.equals(activity.getString(R.string.customRange))) {
            // A zero in either field counts as unset; the default window ends now and starts one
            // day (86400000 ms) plus 2 ms earlier.
            if (state.beginTime == 0L || state.endTime == 0L) {
                state.endTime = System.currentTimeMillis();
                state.beginTime = state.endTime - 86400000L - 2L;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(state.beginTime);
            // The Calendar only adds here, so the upper limit is beginTime plus
            // maxRangeSizeMillis.
            cal.setTimeInMillis(cal.getTimeInMillis() + maxRangeSizeMillis);
            // An end before the begin or past the limit is collapsed onto the begin, e.g. begin
            // 1,000,000, max 600,000, end 1,700,000 exceeds 1,600,000, so end becomes 1,000,000.
            if (state.endTime < state.beginTime
                    || state.endTime > cal.getTimeInMillis()) {
                state.endTime = state.beginTime;
            }
            ((TextView) activity.findViewById(R.id.routeAnimation_intervals_beginning))
                    .setText(DateFormat.format("EEEE d MMM yyyy HH:mm", state.beginTime).toString());
            ((TextView) activity.findViewById(R.id.routeAnimation_intervals_end))
                    .setText(DateFormat.format("EEEE d MMM yyyy HH:mm", state.endTime).toString());
        }
    }

    /**
     * Finds the index of a string in a string array resource.
     */
    public int indexOfStringInArray(int arrayResId, String value) {
        String[] array = activity.getResources().getStringArray(arrayResId);
        // When no item matches, 0 is returned, so the first entry is chosen; with duplicates the
        // first match wins.
        int result = 0;
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Callback interface for updating time ranges.
     */
    public interface RangeCallback {
        void onRangeSelected(IntervalState state);
    }

    /**
     * Handles click events for selecting a time interval.
     */
    public void onIntervalClick(View v, IntervalState state, RangeCallback callback) {
        MapMenuHandler handler = new MapMenuHandler(this, state, callback);
        // Any picker still showing is dismissed first, so the static instance refers to the only
        // open dialog.
        DateRangePicker current = DateRangePicker.instance;
        if (current != null && current.dialog != null) {
            current.dialog.dismiss();
        }
        DateRangePicker.instance = new DateRangePicker(activity, state, handler);
        long validFrom = Session.accountSettings.accountLicenseInfo.validReportFrom;
        long validTo = Session.accountSettings.accountLicenseInfo.validReportTo;
        // Begin dates run from the license's report start up to its report end, but never past the
        // current time.
        DateRangePicker.instance.beginMinDate = validFrom;
        long now = System.currentTimeMillis();
        DateRangePicker.instance.beginMaxDate = validTo > now ? now : validTo;
        long endValidFrom = Session.accountSettings.accountLicenseInfo.validReportFrom;
        long endValidTo = Session.accountSettings.accountLicenseInfo.validReportTo;
        // The end picker gets the same bounds as the begin picker.
        DateRangePicker.instance.endMinDate = endValidFrom;
        long endNow = System.currentTimeMillis();
        DateRangePicker.instance.endMaxDate = endValidTo > endNow ? endNow : endValidTo;
        // The first argument is true when the begin button was tapped and false for any other
        // view, which opens the end side.
        DateRangePicker.instance.showDialog(
                v.getId() == R.id.routeAnimation_intervals_beginning_b, true);
    }

    /**
     * Computes the time range based on the selected configuration and validates it.
     *
     * @return A TimeRange object or null if validation fails.
     */
    public TimeRange computeTimeRange(IntervalState state, long maxRangeSizeMillis, long minRangeSizeMillis, RangeCallback callback) {
        // Today at 00:00:00 in the default time zone; milliseconds are left as they are and
        // removed by the truncation at the end.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        String timeRange = getStringArrayItem(R.array.routeAnimation_time_ranges, state.timeRangesSelected);
        TimeRange result = new TimeRange();
        boolean isValid = true;
        if (timeRange.equals(activity.getString(R.string.today))) {
            result.beginTime = cal.getTimeInMillis();
            result.endTime = System.currentTimeMillis();
        } else if (timeRange.equals(activity.getString(R.string.yesterday))) {
            // Yesterday from 00:00:00 to 23:59:59.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            result.beginTime = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            result.endTime = cal.getTimeInMillis();
        } else if (timeRange.equals(activity.getString(R.string.last7Days))) {
            // Begins at midnight seven days back; adding 6 lands on yesterday at 23:59:59, so
            // today is excluded.
            cal.add(Calendar.DAY_OF_MONTH, -7);
            result.beginTime = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 6);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            result.endTime = cal.getTimeInMillis();
        } else if (timeRange.equals(activity.getString(R.string.customRange))) {
            // Custom times are compared as whole seconds.
            long beginTime = (state.beginTime / 1000L) * 1000L;
            long endTime = (state.endTime / 1000L) * 1000L;
            MessageDialog dialog;
            // Equal or reversed times skip the size checks and show the incorrect-interval dialog.
            if (endTime > beginTime && beginTime < endTime) {
                long difference = endTime - beginTime;
                // The limits are inclusive: a span of exactly maxRangeSizeMillis or
                // minRangeSizeMillis passes.
                if (difference > maxRangeSizeMillis) {
                    dialog = new MessageDialog();
                    dialog.showSimpleDialogIfActive(activity,
                            activity.getString(R.string.dateTimeError),
                            activity.getString(R.string.intervalTooLong),
                            activity.getString(R.string.close));
                    isValid = false;
                } else if (difference < minRangeSizeMillis) {
                    dialog = new MessageDialog();
                    dialog.showSimpleDialogIfActive(activity,
                            activity.getString(R.string.dateTimeError),
                            activity.getString(R.string.intervalTooShort),
                            activity.getString(R.string.close));
                    isValid = false;
                }
            } else {
                dialog = new MessageDialog();
                dialog.showSimpleDialogIfActive(activity,
                        activity.getString(R.string.dateTimeError),
                        activity.getString(R.string.incorrectInterval),
                        activity.getString(R.string.close));
                isValid = false;
            }
            if (isValid) {
                // The callback receives the state before the result is filled; the result then
                // copies the state's times cut to seconds.
                callback.onRangeSelected(state);
                result.beginTime = state.beginTime;
                result.endTime = state.endTime;
                result.beginTime = (result.beginTime / 1000L) * 1000L;
                result.endTime = (result.endTime / 1000L) * 1000L;
            } else {
                // Null tells the caller the range was rejected; the matching error dialog has
                // already been shown.
                return null;
            }
            return result;
        }
        // Preset ranges are cut to whole seconds, e.g. 1,700,000,123,456 becomes
        // 1,700,000,123,000.
        result.beginTime = (result.beginTime / 1000L) * 1000L;
        result.endTime = (result.endTime / 1000L) * 1000L;
        return result;
    }

    /**
     * Holds a computed time range.
     */
    public static class TimeRange {
        /**
         * Both fields are epoch milliseconds.
         */
        public long beginTime;
        public long endTime;
    }
}
