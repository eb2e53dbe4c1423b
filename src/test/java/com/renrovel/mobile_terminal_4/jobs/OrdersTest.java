/*
 * Robolectric tests of the orders screens reached from the bottom bar's Orders menu, signed in
 * with the orders right and the ORDERS orders spliced into the sign-in JSON. Menu item 0 opens the
 * preview, whose tabs split orders by status. The preview is checked for its cards, details
 * dialog, type filter, per-tab search and live server updates. Item 1 opens the range screen for
 * the orders report, which is checked for its listing, empty result, range check and saved begin
 * time. shown() reads the order numbers straight from an adapter, and most checks compare that
 * string.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.find;
import static com.renrovel.mobile_terminal_4.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.OrderAdapter;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersReport_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowAppTask;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;

/** The orders preview with its tabs, search, type filter and details; the orders report over a range. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /** Yesterday noon, in the server's seconds. */
    static final long NOON = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 43200;
    /**
     * A JSON fragment that ends in a comma, spliced in front of the "logged" key. Every NOON is
     * replaced by the numeric seconds. o1 to o3 are created and planned for yesterday noon, while
     * o4 is completed with a start of 1000 s, far outside any recent range.
     */
    static final String ORDERS = ("'drivers': [{'id': 'd1', 'firstName': 'Jan', 'lastName': 'Kowalski', 'active': true}],"
            + "'orderSettings': [{'id': 'p1', 'name': 'Loading', 'active': true}],"
            + "'orders': [{'id': 'o1', 'orderNo': 'ZL/1', 'name': 'Steel', 'status': 'IN_PROGRESS', 'created': NOON, 'startDate': NOON,"
            + " 'currentVehicleId': 'v1', 'currentDriverId': 'd1', 'freight': {'amount': 1200, 'currency': 'PLN'}, 'anomaly': false,"
            + " 'stages': [{'stageId': 's1', 'actionTypeId': 'p1', 'isTransitional': false, 'progressStatus': 'START', 'status': 'IN_PROGRESS', 'driverId': 'd1', 'vehicleId': 'v1',"
            + "  'address': {'name': 'Warsaw depot', 'description': 'Prosta 1, Warsaw', 'countryCode': 'PL', 'countryName': 'Poland'}}]},"
            + " {'id': 'o2', 'orderNo': 'ZL/2', 'status': 'PENDING', 'created': NOON, 'startDate': NOON, 'anomaly': false,"
            + " 'stages': [{'stageId': 's2', 'isTransitional': false, 'progressStatus': 'NOT_READY', 'status': 'PENDING', 'address': {'name': 'Gdansk port', 'description': 'Nabrzeze 2'}}]},"
            + " {'id': 'o3', 'orderNo': 'ZL/3', 'status': 'SAVED', 'created': NOON, 'startDate': NOON, 'anomaly': false, 'stages': []},"
            + " {'id': 'o4', 'orderNo': 'ZL/4', 'status': 'COMPLETED', 'created': NOON, 'startDate': 1000, 'anomaly': false, 'stages': []}],")
            .replace("NOON", String.valueOf(NOON)).replace('\'', '"');

    /**
     * Kept as a field so the wait lambdas and the tests can reach the map screen.
     */
    Map_Activity map;

    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    /** Signed in with the orders right, the fleet in; the bottom bar's Orders menu, item at position. */
    Intent ordersMenu(int position) throws Exception {
        // Adds the orders right to the front of the permissions array and the orders data before
        // "logged".
        SignIn.signedIn(SignIn.DATA.replace("\"permissions\": [", "\"permissions\": [{\"name\": \"FLEET\", \"entries\": [{\"name\": \"ORDERS\", \"allowed\": true}]},")
                .replace("\"logged\":", ORDERS + "\"logged\":"), "anna", "secret");
        map = SignIn.map(null).get();
        // Waits until both the map and the session report their data loaded, so the menu acts on a
        // full fleet.
        SignIn.until(() -> map.dataReady && Session.dataReady.get() > 0);
        map.findViewById(R.id.bottomNaviOrdersButton).performClick();
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // The Orders menu holds exactly two items: 0 is the preview and 1 is the report.
        assertEquals(2, menu.getCount());
        // Clicks by position alone, with no item view.
        menu.performItemClick(null, position, position);
        SignIn.until(() -> shadowOf(map).peekNextStartedActivity() != null);
        return shadowOf(map).getNextStartedActivity();
    }

    /** The order numbers an order list shows. */
    static String shown(Activity screen, int recycler) {
        // Reads the adapter, not the laid-out children, so rows scrolled off screen count too. The
        // numbers are joined by single spaces, and an empty list gives "".
        OrderAdapter adapter = (OrderAdapter) ((RecyclerView) screen.findViewById(recycler)).getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) s.append(s.length() == 0 ? "" : " ").append(adapter.getItem(i).getOrderNo());
        return s.toString();
    }

    @Test
    public void ordersPreviewShowsTheTabsAndAnOrdersDetails() throws Exception {
        Intent opened = ordersMenu(0);
        assertEquals(OrdersPreview_Activity.class.getName(), opened.getComponent().getClassName());
        OrdersPreview_Activity preview = Robolectric.buildActivity(OrdersPreview_Activity.class, opened).setup().get();
        SignIn.idle();
        // The in-progress tab holds both IN_PROGRESS and PENDING orders.
        assertEquals("ZL/1 ZL/2", shown(preview, R.id.ordersPreview_inProgressRecycleView));
        RecyclerView inProgress = preview.findViewById(R.id.ordersPreview_inProgressRecycleView);
        View card = inProgress.getChildAt(0);
        assertEquals("Steel (ZL/1)", text(card, R.id.order_title));
        assertEquals("Prosta 1, Warsaw", text(card, R.id.order_locationStartAddress));
        // The vehicle and driver come from the order's current vehicle and driver ids, looked up
        // in the fleet and the drivers list.
        assertEquals("Truck 1", text(card, R.id.order_carRegNo));
        assertEquals("Jan Kowalski", text(card, R.id.order_driver));
        preview.findViewById(R.id.ordersPreview_changeViewIV).performClick(); // full cards: the address's name
        SignIn.idle();
        assertEquals("Warsaw depot", text(inProgress.getChildAt(0), R.id.order_locationStartAddress));

        inProgress.getChildAt(0).performClick();
        SignIn.idle();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Steel (ZL/1)", text(details, R.id.orderDetails_title));
        assertEquals("Jan Kowalski", text(details, R.id.orderDetails_driverText));
        assertEquals("Truck 1", text(details, R.id.orderDetails_vehicleText));
        // Stages are numbered from 1 in list order.
        assertEquals("Stage 1", text(details, R.id.orderDetails_stageNumber));
        assertEquals("Loading", text(details, R.id.stageDetails_text)); // the stage's action profile
        // Dismissed so the next taps reach the preview.
        ShadowDialog.getLatestDialog().dismiss();

        preview.findViewById(R.id.ordersPreview_opearationalButton).performClick();
        // The operational tab swaps which list is visible.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ordersPreview_savedRecycleView).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.ordersPreview_inProgressRecycleView).getVisibility());
        // The operational tab shows the SAVED order and the finished tab shows the COMPLETED one.
        assertEquals("ZL/3", shown(preview, R.id.ordersPreview_savedRecycleView));
        preview.findViewById(R.id.ordersPreview_finishedButton).performClick();
        assertEquals("ZL/4", shown(preview, R.id.ordersPreview_finishedRecycleView));
        // A recreated preview opens again on the in-progress tab with both orders.
        assertEquals("ZL/1 ZL/2", shown(DailyRoutesReportTest.recreated(preview), R.id.ordersPreview_inProgressRecycleView));
    }

    @Test
    public void searchAndOrderTypeNarrowTheInProgressTab() throws Exception {
        OrdersPreview_Activity preview = Robolectric.buildActivity(OrdersPreview_Activity.class, ordersMenu(0)).setup().get();
        Spinner type = preview.findViewById(R.id.spinner_line);
        type.setSelection(1); // in progress
        // Each filter change is waited on because the list updates after the selection.
        SignIn.until(() -> "ZL/1".equals(shown(preview, R.id.ordersPreview_inProgressRecycleView)));
        type.setSelection(2); // not started
        SignIn.until(() -> "ZL/2".equals(shown(preview, R.id.ordersPreview_inProgressRecycleView)));
        type.setSelection(0);
        SignIn.until(() -> "ZL/1 ZL/2".equals(shown(preview, R.id.ordersPreview_inProgressRecycleView)));
        SearchView search = preview.findViewById(R.id.searchView_line);
        search.setQuery("nabrzeze", true); // simple cards search the addresses' descriptions
        SignIn.until(() -> "ZL/2".equals(shown(preview, R.id.ordersPreview_inProgressRecycleView)));
        preview.findViewById(R.id.ordersPreview_opearationalButton).performClick(); // each tab keeps its own search
        // The type filter exists only on the in-progress tab.
        assertEquals(View.GONE, preview.findViewById(R.id.ordersPreview_orderTypeLayout).getVisibility());
        // The operational tab starts with its own empty query, and coming back restores
        // "nabrzeze".
        assertEquals("", search.getQuery().toString());
        preview.findViewById(R.id.ordersPreview_inProgressButton).performClick();
        assertEquals("nabrzeze", search.getQuery().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ordersPreview_orderTypeLayout).getVisibility());
        search.setQuery("", false); // cleared, which the search box never submits
        SignIn.until(() -> "ZL/1 ZL/2".equals(shown(preview, R.id.ordersPreview_inProgressRecycleView)));
    }

    @Test
    public void ordersReportListsTheRangesOrders() throws Exception {
        Intent opened = ordersMenu(1);
        OrdersReportsInterval_Activity interval = Robolectric.buildActivity(OrdersReportsInterval_Activity.class, opened).setup().get();
        ((Spinner) interval.findViewById(R.id.datetime_spinner)).setSelection(1); // yesterday
        ((Spinner) interval.findViewById(R.id.ordersReportShow).findViewById(R.id.spinner)).setSelection(1); // unrealized
        // Lets both spinners' callbacks set the range and the filter before next is tapped.
        SignIn.idle();
        interval.findViewById(R.id.orders_intervals_next).performClick();
        SignIn.until(() -> shadowOf(interval).peekNextStartedActivity() != null);
        OrdersReport_Activity report = Robolectric.buildActivity(OrdersReport_Activity.class, shadowOf(interval).getNextStartedActivity()).setup().get();
        SignIn.idle();
        // The title counts the listed orders; its English text relies on the default locale.
        assertEquals("Orders report (3)", text(report.getWindow().getDecorView(), R.id.toolbar_customTitle));
        assertTrue(text(report.getWindow().getDecorView(), R.id.toolbar_customSubtitle).startsWith(report.getString(R.string.unrealized) + "\n"));
        // The unrealized filter over yesterday gives o1 to o3 and leaves out the completed o4.
        assertEquals("ZL/1 ZL/2 ZL/3", shown(report, R.id.ordersReport_recycleView));
        RecyclerView list = report.findViewById(R.id.ordersReport_recycleView);
        // Freight is drawn as amount then currency.
        assertEquals("Freight: 1200 PLN", text(list.getChildAt(0), R.id.order_freight));
        list.getChildAt(0).performClick();
        SignIn.idle();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Steel (ZL/1)", text(details, R.id.orderDetails_title));
        assertTrue(text(details, R.id.orderDetails_freightProfit).startsWith("Freight: 1200 PLN"));
        ShadowDialog.getLatestDialog().dismiss();
        SearchView search = report.findViewById(R.id.searchView_line);
        search.setQuery("nabrzeze", true);
        // A submitted query narrows the report to the order whose stage description matches.
        SignIn.until(() -> "ZL/2".equals(shown(report, R.id.ordersReport_recycleView)));
        search.setQuery("", false);
        SignIn.until(() -> "ZL/1 ZL/2 ZL/3".equals(shown(report, R.id.ordersReport_recycleView)));
        // The recreated report still lists all three.
        assertEquals("ZL/1 ZL/2 ZL/3", shown(DailyRoutesReportTest.recreated(report), R.id.ordersReport_recycleView));
    }

    @Test
    public void aRangeWithoutOrdersOpensNoReport() throws Exception {
        OrdersReportsInterval_Activity interval = Robolectric.buildActivity(OrdersReportsInterval_Activity.class, ordersMenu(1)).setup().get();
        ((Spinner) interval.findViewById(R.id.datetime_spinner)).setSelection(0); // today
        SignIn.idle();
        // Today's range with the default filter finds no order, so a dialog shows and nothing
        // starts.
        interval.findViewById(R.id.orders_intervals_next).performClick(); // completed, by planned start
        SignIn.dialog(interval.getString(R.string.noDataToGenerateReport));
        assertNull(shadowOf(interval).getNextStartedActivity());
    }

    @Test
    public void anOrderChangedOnTheServerMovesOnTheOpenPreview() throws Exception {
        OrdersPreview_Activity preview = Robolectric.buildActivity(OrdersPreview_Activity.class, ordersMenu(0)).setup().get();
        // The preview is made the top activity of the app's only task, as seen through the
        // shadowed ActivityManager.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo(); // the system's record: the preview on top
        task.topActivity = new ComponentName(preview, OrdersPreview_Activity.class);
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        shadowOf((ActivityManager) preview.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(appTask));
        SignIn.idle();
        ((RecyclerView) preview.findViewById(R.id.ordersPreview_inProgressRecycleView)).getChildAt(0).performClick();
        SignIn.idle();
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());

        // The server's own copy of o1 is changed, so the pushed event carries the whole updated
        // order.
        JsonObject order = SignIn.server.data.getAsJsonArray("orders").get(0).getAsJsonObject();
        order.addProperty("status", "COMPLETED"); // finished in the web panel
        JsonObject event = new JsonObject();
        event.addProperty("method", "UPDATE");
        event.addProperty("dataType", "TRANSPORT_ORDER");
        event.addProperty("objectId", "o1");
        event.add("object", order);
        // An UPDATE of a TRANSPORT_ORDER for o1 is pushed to the signed-in app.
        SignIn.server.publish(event);
        SignIn.until(() -> "ZL/2".equals(shown(preview, R.id.ordersPreview_inProgressRecycleView)));
        // o1 moves to the finished tab next to o4.
        assertEquals("ZL/1 ZL/4", shown(preview, R.id.ordersPreview_finishedRecycleView));
        assertTrue(!details.isShowing()); // the order left the tab its details were opened from
    }

    /** Sets the begin (or end) date and hour in the range picker the button opens, and taps Set. */
    static void pick(OrdersReportsInterval_Activity interval, int button, LocalDate day, int hour) {
        interval.findViewById(button).performClick();
        SignIn.idle();
        // The button opens the range picker as the latest dialog.
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Any button other than the beginning one is taken as the end.
        boolean begin = button == R.id.routeAnimation_intervals_beginning_b;
        ((android.widget.DatePicker) picker.findViewById(begin ? R.id.datePickerBegin : R.id.datePickerEnd)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        android.widget.TimePicker time = picker.findViewById(begin ? R.id.timePickerBegin : R.id.timePickerEnd);
        time.setHour(hour);
        // Minutes are zeroed, so the range falls on whole hours.
        time.setMinute(0);
        // The positive button stores the pick.
        picker.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
    }

    @Test
    public void aCustomRangeIsCheckedKeptAndUsed() throws Exception {
        OrdersReportsInterval_Activity interval = Robolectric.buildActivity(OrdersReportsInterval_Activity.class, ordersMenu(1)).setup().get();
        ((Spinner) interval.findViewById(R.id.datetime_spinner)).setSelection(3); // custom range
        ((Spinner) interval.findViewById(R.id.ordersReportShow).findViewById(R.id.spinner)).setSelection(3); // all
        SignIn.idle();
        // The date buttons show only for a custom range.
        assertEquals(View.VISIBLE, interval.findViewById(R.id.intervals_dates).getVisibility());
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(interval, R.id.routeAnimation_intervals_beginning_b, yesterday, 14);
        // An end of 10:00 before a begin of 14:00 must be refused.
        pick(interval, R.id.routeAnimation_intervals_end_b, yesterday, 10); // before the beginning
        interval.findViewById(R.id.orders_intervals_next).performClick();
        // The range check shows a dialog and starts no report; it is dismissed before the dates
        // are picked again.
        SignIn.dialog(interval.getString(R.string.incorrectInterval)).dismiss();
        assertNull(shadowOf(interval).getNextStartedActivity());

        pick(interval, R.id.routeAnimation_intervals_beginning_b, yesterday, 11);
        // 11:00 to 13:00 yesterday takes in the three orders planned for noon.
        pick(interval, R.id.routeAnimation_intervals_end_b, yesterday, 13); // noon lies within
        interval.findViewById(R.id.orders_intervals_next).performClick();
        SignIn.until(() -> shadowOf(interval).peekNextStartedActivity() != null);
        Intent report = shadowOf(interval).getNextStartedActivity();
        // The begin in milliseconds is yesterday 11:00 in the default zone, the same zone the
        // picker uses.
        long begin = yesterday.atTime(11, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
        assertEquals(begin, report.getLongExtra("TIME_FROM", 0));
        // The report's static order list is filled before the report is built.
        assertEquals(3, OrdersReport_Activity.ordersList.size()); // all three planned for yesterday noon
        // The begin time is saved in the preferences under ordersReport_beginTime for the next
        // visit.
        assertEquals(begin, app.ui.PrefsProvider.getPreferences(interval).getLong("ordersReport_beginTime", 0)); // kept for the next time
    }
}
