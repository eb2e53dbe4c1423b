/*
 * Robolectric tests that sign in, choose a report from the reports menu and a vehicle, open the
 * interval screen and then the daily or routes report. They check the rows each report draws and
 * that its list survives a recreation. They also check the popup a day's long press shows and the
 * intent it starts. data() and routesData() build the sign-in JSON by splicing keys into
 * SignIn.DATA; intervals() and show() take a test to a report screen; popup() and
 * longPressFirstDay() drive the day's menu. Every timestamp is built from DAY, so each test day
 * lies inside the chosen period.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.find;
import static com.renrovel.mobile_terminal_4.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.MenuItem2;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.DailyReport_Activity;
import com.renrovel.mobile_terminal_4.activities.Exploitation_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.activities.RoutesReport_Activity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import pl.renrovel.seris_smart_gps.R;

/** The daily report; the routes report, and a day's long press to its route animation or exploitation. */
@RunWith(RobolectricTestRunner.class)
public class DailyRoutesReportTest {
    /** Local midnight three days ago, in seconds: a day of the period "last 7 days". */
    static final long DAY = day(3);

    /**
     * Runs after each test, failing ones too, so no test starts on the sign-in left by another.
     */
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    /**
     * Clears the time of day first and then steps back whole calendar days, so the result stays at
     * local midnight; Calendar.add rolls over month and year ends. For example, day(3) is the
     * midnight three days before today, divided by 1000 to give the seconds the JSON carries.
     */
    static long day(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Offsets DAY by whole hours and gives the seconds as a decimal string to splice into JSON;
     * 3600L keeps the product in long. h(8) is DAY + 28800, and h(24) is DAY + 86400, the next
     * midnight on days without a clock change.
     */
    static String h(int hours) {
        return String.valueOf(DAY + hours * 3600L);
    }

    /** The account may see the daily, routes, exploitation and animation reports; daily holds the stand-in's days. */
    static String data(String daily) {
        // The new permission entries end with a comma because they go in front of the entries
        // already in the array. The daily array is put in front of the "translations" key. Both
        // pieces are written with single quotes and turned into double quotes only after the
        // splice, so callers may pass single-quoted JSON. If SignIn.DATA lacks either token,
        // replace leaves it unchanged and the right or the days are missing.
        return SignIn.DATA.replace("\"permissions\": [", ("\"permissions\": [{'name': 'REPORT', 'entries': [{'name': 'DAILYREPORT', 'allowed': true},"
                + " {'name': 'DAILYACTIVITIESREPORT', 'allowed': true}, {'name': 'EXPLOITATION', 'allowed': true}]},"
                + " {'name': 'FLEET', 'entries': [{'name': 'ROUTEANIMATION', 'allowed': true}]},").replace('\'', '"'))
                .replace("\"translations\"", ("'daily': " + daily + ", 'translations'").replace('\'', '"'));
    }

    /** Signed in, the report picked in the reports menu, Truck 1 in the vehicle list: the interval screen, period last 7 days. */
    static ReportsIntervals_Activity intervals(String json, int report) throws Exception {
        // ReportsTest.menu signs in with this JSON and leaves the reports menu showing as the
        // latest dialog.
        Map_Activity map = ReportsTest.menu(json);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.customList);
        // Scans the menu titles for the report's string, so the account must be allowed that
        // report or the scan runs past the list.
        int i = 0;
        while (!map.getString(report).equals(((MenuItem2) menu.getItemAtPosition(i)).getTitle())) i++;
        ReportsIntervals_Activity screen = ReportsTest.intervals(map, menu, i);
        ((Spinner) screen.findViewById(R.id.datetime_spinner)).setSelection(2);
        // Lets the spinner's selection callback run before the caller taps show.
        SignIn.idle();
        return screen;
    }

    /** Taps show and returns the report screen it starts. */
    static <T extends Activity> T show(ReportsIntervals_Activity screen, Class<T> report) throws Exception {
        find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.show)).performClick();
        // The report starts only after the button's work is done, so the test waits for a started
        // intent instead of checking at once.
        SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(report.getName(), next.getComponent().getClassName());
        // Robolectric records a started intent but does not launch it, so the report is built here
        // from that intent.
        T shown = Robolectric.buildActivity(report, next).setup().get();
        SignIn.idle();
        return shown;
    }

    /** Another instance of the screen, opened by its intent and recreated as the system does on a configuration change (a switch of language, say). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreated(T shown) {
        // recreate() destroys the activity and builds it again, so the caller can check that the
        // rows come back from the intent and saved state.
        return Robolectric.buildActivity((Class<T>) shown.getClass(), shown.getIntent()).setup().recreate().get();
    }

    /**
     * Formats in the default time zone, the same zone day() used. DateFormat.format takes
     * milliseconds, hence the factor of 1000.
     */
    static String time(int hours) {
        return android.text.format.DateFormat.format("HH:mm", (DAY + hours * 3600L) * 1000).toString();
    }

    @Test
    public void theDailyReportShowsTheVehiclesDaysOfThePeriodWithTheirFigures() throws Exception {
        // Three days are served: Truck 1 (v1) on DAY with full figures, v2 on the same day, and v1
        // twenty days back, outside the period. Only the first may give a row.
        DailyReport_Activity report = show(intervals(data("[{'vehicleId': 'v1', 'date': " + h(0) + ", 'startOfWork': " + h(6) + ", 'stopOfWork': " + h(15)
                + ", 'firstOdometer': 120345.0, 'totalFuelConsumption': 41.0, 'totalDistance': 312.0, 'firstPositionX': 21.01, 'firstPositionY': 52.23},"
                + " {'vehicleId': 'v2', 'date': " + h(0) + ", 'totalDistance': 5}, {'vehicleId': 'v1', 'date': " + day(20) + ", 'totalDistance': 7}]"),
                R.string.dailyReport), DailyReport_Activity.class);
        // Without useGps the title carries the CAN suffix.
        assertEquals(report.getString(R.string.dailyReport) + " (" + report.getString(R.string.can) + ")", text(report.getWindow().getDecorView(), R.id.toolbar_customTitle));
        // The subtitle starts with the vehicle's name on its own line.
        assertTrue(text(report.getWindow().getDecorView(), R.id.toolbar_customSubtitle).startsWith("Truck 1\n"));
        RecyclerView days = report.findViewById(R.id.dailyReport_recycleView);
        // Exactly one row, so the other vehicle's day and the out-of-period day were both dropped.
        assertEquals(1, days.getAdapter().getItemCount());
        View row = days.getChildAt(0);
        assertEquals(android.text.format.DateFormat.format("EE dd-MM-yyyy", DAY * 1000).toString(), text(row, R.id.dailyReport_day));
        assertEquals(time(6), text(row, R.id.dailyReport_startTime));
        assertEquals(time(15), text(row, R.id.dailyReport_finishTime));
        // The float odometer 120345.0 is drawn as a whole number with its unit, as are the fuel
        // (41.0 to "41l") and the distance.
        assertEquals("120345km", text(row, R.id.dailyReport_odometer));
        assertEquals("41l", text(row, R.id.dailyReport_fuelCounter));
        assertEquals("312km", text(row, R.id.dailyReport_distance));
        assertEquals("—", text(row, R.id.dailyReport_geoFinish)); // no position given
        assertEquals(report.getString(R.string.addressDetermination_dotDotDot), text(row, R.id.dailyReport_geoStart)); // the host's geocoder names no place
        // The recreated screen still holds the single day.
        assertEquals(1, ((RecyclerView) recreated(report).findViewById(R.id.dailyReport_recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void aCanReportTheServerMadeFromGpsSaysSo() throws Exception {
        // useGps true on the day changes the title suffix to GPS and adds a notice that the
        // vehicle has no CAN.
        DailyReport_Activity report = show(intervals(data("[{'vehicleId': 'v1', 'date': " + h(0) + ", 'useGps': true, 'totalDistance': 12}]"),
                R.string.dailyReport), DailyReport_Activity.class);
        assertEquals(report.getString(R.string.dailyReport) + " (" + report.getString(R.string.gps) + ")", text(report.getWindow().getDecorView(), R.id.toolbar_customTitle));
        assertTrue(find(report.getWindow().getDecorView(), TextView.class, report.getString(R.string.carDontHaveCANUseGPS)) != null);
    }

    @Test
    public void aPeriodWithoutDaysOfTheVehicleTellsSoAndOpensNothing() throws Exception {
        // Only v2 has a day, while Truck 1 (v1) is the picked vehicle.
        ReportsIntervals_Activity screen = intervals(data("[{'vehicleId': 'v2', 'date': " + h(0) + ", 'totalDistance': 5}]"), R.string.dailyReport);
        find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.show)).performClick();
        // The screen tells the user there is no data instead of starting a report.
        SignIn.dialog(screen.getString(R.string.noDataToGenerateReport));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** Day DAY: a route 08:00-09:00 (60 km), a stop, a route 12:00-14:00 (90 km); the next day no driving. */
    static final String ROUTES = "[{'vehicleId': 'v1', 'date': " + h(0) + ", 'firstOdometer': 1000, 'totalFuelConsumption': 20, 'totalDistance': 150, 'vehicleActivity': ["
            + "{'start': " + h(8) + ", 'stop': " + h(9) + ", 'totalDistance': 60, 'duration': 3600, 'firstPositionX': 21.0, 'firstPositionY': 52.2, 'lastPositionX': 21.1, 'lastPositionY': 52.3},"
            + " {'start': " + h(12) + ", 'stop': " + h(14) + ", 'totalDistance': 90, 'duration': 7200, 'firstPositionX': 21.1, 'firstPositionY': 52.3, 'lastPositionX': 21.0, 'lastPositionY': 52.2}]},"
            + " {'vehicleId': 'v1', 'date': " + h(24) + ", 'vehicleActivity': []}]";

    /**
     * Runs after data() has already put "daily" in front of "translations", so this second replace
     * puts tracks and lines after the daily array. The track's distance readings 1000, 1060 and
     * 1150 match the two routes of 60 and 90 km.
     */
    static String routesData() {
        return data(ROUTES).replace("\"translations\"", ("'tracks': {'v1': {'track': [{'x': 21.0, 'y': 52.2, 'when': " + h(8) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 40, 'status': 'DRIVING', 'distance': 1000},"
                + " {'x': 21.1, 'y': 52.3, 'when': " + h(9) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 0, 'status': 'STOPPING', 'distance': 1060},"
                + " {'x': 21.0, 'y': 52.2, 'when': " + h(14) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 0, 'status': 'STANDING', 'distance': 1150}]}},"
                + "'lines': [{'vehicleId': 'v1', 'name': 'Ignition', 'icon': '', 'fuel': 3, 'distance': 17, 'history': [{'when': " + h(8) + ", 'howLong': 3600, 'x': 21.0, 'y': 52.2}]}],"
                + " 'translations'").replace('\'', '"'));
    }

    /** Long-presses the report's first day: the popup menu it shows. */
    static ListView popup(RoutesReport_Activity report) {
        ((RecyclerView) report.findViewById(R.id.routesReport_parentRecycleView)).getChildAt(0).performLongClick();
        // Lets the long press show its popup before the windows are read.
        SignIn.idle();
        // A popup menu is its own window, outside the activity's view tree, so the window
        // manager's private list of root views is read by reflection. The newest window is last.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // A null text makes find return the first ListView, the popup's list.
        return find(windows.get(windows.size() - 1), ListView.class, null);
    }

    /** Long-presses the report's first day and picks the item of the popup menu. */
    static void longPressFirstDay(RoutesReport_Activity report, int item) {
        ListView popup = popup(report);
        // Matches items by title, so the wanted item must be offered; the account's rights decide
        // which items are offered.
        int i = 0;
        while (!report.getString(item).equals(((MenuItem) popup.getItemAtPosition(i)).getTitle().toString())) i++;
        // getChildAt(i) needs the item laid out, which holds for this short menu.
        popup.performItemClick(popup.getChildAt(i), i, i);
    }

    /**
     * Waits for the next started intent and takes it off the queue, so a second call sees only
     * later starts.
     */
    static Intent next(Activity a) throws InterruptedException {
        SignIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theRoutesReportListsEachDaysRoutesAndALongPressOpensThatDaysRouteAnimation() throws Exception {
        RoutesReport_Activity report = show(intervals(routesData(), R.string.routesReport), RoutesReport_Activity.class);
        assertEquals(report.getString(R.string.routesReport) + " (" + report.getString(R.string.can) + ")", text(report.getWindow().getDecorView(), R.id.toolbar_customTitle));
        RecyclerView days = report.findViewById(R.id.routesReport_parentRecycleView);
        // Two days are listed: DAY and the next day, whose activity list is empty.
        assertEquals(2, days.getAdapter().getItemCount());
        View card = days.getChildAt(0);
        assertEquals("1000km", text(card, R.id.routesReport_odometer));
        assertEquals("20l", text(card, R.id.routesReport_fuelCounter));
        assertEquals("150km", text(card, R.id.routesReport_distance));
        RecyclerView routes = card.findViewById(R.id.routesReport_childRecycleView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < routes.getChildCount(); i++) {
            View r = routes.getChildAt(i);
            // Each row becomes "start|stop|distance", with a hidden field as an empty string. The
            // first row therefore shows only the day's first start, the middle row pairs a stop
            // with the next departure, and the last row shows only a stop.
            rows.add((r.findViewById(R.id.routesReport_start).getVisibility() == View.VISIBLE ? text(r, R.id.routesReport_start) : "")
                    + "|" + (r.findViewById(R.id.routesReport_stop).getVisibility() == View.VISIBLE ? text(r, R.id.routesReport_stop) : "")
                    + "|" + (r.findViewById(R.id.routesReport_distance).getVisibility() == View.VISIBLE ? text(r, R.id.routesReport_distance) : ""));
        }
        // start 08:00; stopped 09:00 after 60 km, left 12:00; stopped 14:00 after 90 km
        assertEquals(List.of(time(8) + "||", time(12) + "|" + time(9) + "|60km", "|" + time(14) + "|90km"), rows);
        // The recreated screen keeps both days.
        assertEquals(2, ((RecyclerView) recreated(report).findViewById(R.id.routesReport_parentRecycleView)).getAdapter().getItemCount());
        longPressFirstDay(report, R.string.routeAnimation);
        Intent animation = next(report);
        assertEquals(RouteAnimationMap_Activity.class.getName(), animation.getComponent().getClassName());
        // TIME_FROM is the first route's start and TIME_TO the last route's stop, in milliseconds:
        // (DAY + 28800) * 1000 and (DAY + 50400) * 1000.
        assertEquals((DAY + 8 * 3600) * 1000, animation.getLongExtra("TIME_FROM", 0));
        assertEquals((DAY + 14 * 3600) * 1000, animation.getLongExtra("TIME_TO", 0));
        assertEquals("v1", animation.getStringExtra("CAR_SN"));
        // Opening the animation also closes the routes report.
        assertTrue(report.isFinishing());
    }

    @Test
    public void aRouteGoingOnPastMidnightGivesBothDaysItsWholeRange() throws Exception {
        // A stop of -1 on DAY and a start of -1 on the next day mark one route running past
        // midnight, from 20:00 to 02:00 the next day (h(26)).
        String across = "[{'vehicleId': 'v1', 'date': " + h(0) + ", 'totalDistance': 40, 'vehicleActivity': [{'start': " + h(20) + ", 'stop': -1, 'totalDistance': 40, 'firstPositionX': 21.0, 'firstPositionY': 52.2}]},"
                + " {'vehicleId': 'v1', 'date': " + h(24) + ", 'totalDistance': 30, 'vehicleActivity': [{'start': -1, 'stop': " + h(26) + ", 'totalDistance': 30, 'duration': 21600, 'lastPositionX': 21.1, 'lastPositionY': 52.3}]}]";
        String json = data(across).replace("\"translations\"", ("'tracks': {'v1': {'track': [{'x': 21.0, 'y': 52.2, 'when': " + h(20) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 40, 'status': 'DRIVING', 'distance': 1000},"
                + " {'x': 21.05, 'y': 52.25, 'when': " + h(23) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 50, 'status': 'DRIVING', 'distance': 1040},"
                + " {'x': 21.1, 'y': 52.3, 'when': " + h(26) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 0, 'status': 'STANDING', 'distance': 1070}]}}, 'translations'").replace('\'', '"'));
        RoutesReport_Activity report = show(intervals(json, R.string.routesReport), RoutesReport_Activity.class);
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.routesReport_parentRecycleView)).getAdapter().getItemCount());
        longPressFirstDay(report, R.string.routeAnimation);
        Intent animation = next(report);
        // The first day's range runs to the route's real end, DAY + 93600 s, not to that day's
        // midnight.
        assertEquals((DAY + 20 * 3600) * 1000, animation.getLongExtra("TIME_FROM", 0));
        assertEquals((DAY + 26 * 3600) * 1000, animation.getLongExtra("TIME_TO", 0));
    }

    @Test
    public void aLongPressToTheDaysExploitationClosesTheRoutesReportAndTheIntervalScreen() throws Exception {
        ReportsIntervals_Activity screen = intervals(routesData(), R.string.routesReport);
        RoutesReport_Activity report = show(screen, RoutesReport_Activity.class);
        longPressFirstDay(report, R.string.exploitation);
        // Exploitation gets the same 08:00 to 14:00 range as the animation.
        Intent exploitation = next(report);
        assertEquals(Exploitation_Activity.class.getName(), exploitation.getComponent().getClassName());
        assertEquals((DAY + 8 * 3600) * 1000, exploitation.getLongExtra("TIME_FROM", 0));
        assertEquals((DAY + 14 * 3600) * 1000, exploitation.getLongExtra("TIME_TO", 0));
        assertTrue(report.isFinishing());
        // The interval screen that started the report is closed as well, not just the report.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDaysMenuOffersOnlyTheReportsTheAccountMayOpen() throws Exception {
        // The replace runs on the double-quoted text, since routesData() has already turned the
        // quotes, and turns the exploitation right off.
        RoutesReport_Activity report = show(intervals(routesData().replace("{\"name\": \"EXPLOITATION\", \"allowed\": true}", "{\"name\": \"EXPLOITATION\", \"allowed\": false}"),
                R.string.routesReport), RoutesReport_Activity.class);
        ListView popup = popup(report);
        // With exploitation denied, the popup offers the route animation alone.
        assertEquals(1, popup.getCount());
        assertEquals(report.getString(R.string.routeAnimation), ((MenuItem) popup.getItemAtPosition(0)).getTitle().toString());
    }

    @Test
    public void skippingDaysWithoutDrivingLeavesThemOut() throws Exception {
        ReportsIntervals_Activity screen = intervals(routesData(), R.string.routesReport);
        ((CheckBox) screen.findViewById(R.id.reportsSettingsSkipsDaysCB)).performClick();
        RoutesReport_Activity report = show(screen, RoutesReport_Activity.class);
        // The next day, with no routes, is left out, so one day remains.
        assertEquals(1, ((RecyclerView) report.findViewById(R.id.routesReport_parentRecycleView)).getAdapter().getItemCount());
        // The choice reaches the report as an intent extra.
        assertTrue(report.getIntent().getBooleanExtra("skipDaysWithoutDriveSelected", false));
    }

    @Test
    public void anEmptyStopLengthIsAskedForBeforeAnyRequest() throws Exception {
        ReportsIntervals_Activity screen = intervals(routesData(), R.string.routesReport);
        ((EditText) screen.findViewById(R.id.reportsSettingsStoppsValue)).setText(""); // route end "stopping" takes a stop length
        find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.show)).performClick();
        // An empty stop length stops the request with a prompt, and nothing is started.
        SignIn.dialog(screen.getString(R.string.fillStoppagesValue));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
