/*
 * Handles clicks on the auto-reports screen, with action choosing the behaviour: 0 opens a date
 * range picker bounded by the license's report window, 1 resets the date range filter and
 * refilters the report list, and any other value goes back. The picker lives in the static
 * DateRangePicker.instance, so every listener shares and replaces the same dialog.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;

import java.util.List;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public final class ButtonClickListener implements View.OnClickListener {
   public final int action;
   public final AutoReports_Activity activity;

   @Override
   public final void onClick(View view) {
      AutoReports_Activity reportsActivity;
      switch(this.action) {
      case 0:
         reportsActivity = this.activity;
         List trakes = AutoReports_Activity.reports;
         Objects.requireNonNull(reportsActivity);
         IntervalState range = new IntervalState();
         long now = System.currentTimeMillis();
         // default range: the last 30 days
         range.beginTime = now - 2592000000L;
         range.endTime = now;
         CallbackHub fetcher = new CallbackHub(reportsActivity);
         // Dismiss a picker dialog that is still open before the shared instance is replaced, so
         // the old dialog does not stay on screen.
         if (DateRangePicker.instance != null && DateRangePicker.instance.dialog != null) {
            DateRangePicker.instance.dialog.dismiss();
         }

         DateRangePicker.instance = new DateRangePicker(reportsActivity, range, fetcher);
         long reportFrom = Session.accountSettings.accountLicenseInfo.validReportFrom;
         long reportTo = Session.accountSettings.accountLicenseInfo.validReportTo;
         DateRangePicker.instance.beginMinDate = reportFrom;
         now = System.currentTimeMillis();
         // Both the begin and end bounds span the license's valid report window, with the upper
         // bound clamped to the current time. For example, a license valid until a future date
         // still stops the picker at now.
         if(reportTo > now) {
            reportTo = now;
         }

         DateRangePicker.instance.beginMaxDate = reportTo;
         reportFrom = Session.accountSettings.accountLicenseInfo.validReportFrom;
         reportTo = Session.accountSettings.accountLicenseInfo.validReportTo;
         DateRangePicker.instance.endMinDate = reportFrom;
         now = System.currentTimeMillis();
         if(reportTo > now) {
            reportTo = now;
         }

         DateRangePicker.instance.endMaxDate = reportTo;
         DateRangePicker.instance.showDialog(true, false);
         break;
      case 1:
         reportsActivity = this.activity;
         List trakesForReset = AutoReports_Activity.reports;
         Objects.requireNonNull(reportsActivity);
         // 8 is View.GONE, so the clicked reset button is hidden, and the date range label below
         // is then emptied.
         view.setVisibility(8);
         ((AppCompatTextView)reportsActivity.findViewById(R.id.dateRange_line_text)).setText("");
         AutoReportsAdapter adapter = reportsActivity.reportsAdapter;
         // Both duration bounds are set to 0, then the adapter's filter is re-run with its current
         // query so the list is rebuilt under those bounds.
         adapter.maxDuration = (int)0L;
         adapter.minDuration = (int)0L;
         adapter.filter.filter(adapter.query);
         break;
      default:
         reportsActivity = this.activity;
         List trakesForBack = AutoReports_Activity.reports;
         reportsActivity.onBackPressed();
      }

   }

   public ButtonClickListener(AutoReports_Activity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
