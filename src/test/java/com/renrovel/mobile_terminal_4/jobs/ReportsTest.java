/*
 * Walks the reports flow end to end under Robolectric, backed by the JSON in DATA: sign in, wait
 * until the map has its fleet, open the reports dialog, pick a report and a vehicle, choose a
 * period and GPS or CAN on ReportsIntervals_Activity, then build the report activity from the
 * intent that screen starts. Robolectric records started activities instead of launching them, so
 * each hop reads the next started intent from a shadow, builds the target activity from it by
 * hand, and returns picker results through receiveResult. The static menu and intervals helpers
 * are shared with other tests, and tearDown stops SignIn after every test.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.find;
import static com.renrovel.mobile_terminal_4.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.ExploitationMap_Activity;
import com.renrovel.mobile_terminal_4.activities.Exploitation_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;

/**
 * The reports menu and the vehicle, the interval screen (period, GPS or CAN), the route
 * replayed on the map, the exploitation report and a line's map; figures from the stand-in's track.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /** Yesterday's local midnight, in seconds: the track lies in yesterday, the period the user picks. */
    static final long DAY = DailyRoutesReportTest.day(1);
    /**
     * Written with single quotes and turned into JSON by the final replace, so no value may
     * contain an apostrophe. The three track points are 600 s apart, running from DAY+36000
     * (10:00) to DAY+37200 (10:20), and the report figures follow from them: km counter 182345 −
     * 182328 = 17 km, fuel 300 − 297 = 3 l, time 1200 s = 20 min, top speed 54. The line
     * "Ignition" has history lasting 1200 + 300 = 1500 s = 25 min. ROUTEANIMATION and EXPLOITATION
     * are the two report rights the menu lists.
     */
    static final String DATA = ("{'users': [{'id': 'u1', 'login': 'anna', 'password': 'secret', 'role': 'OWNER', 'ownerId': 'u1', 'customerId': 'c1',"
            + " 'permissions': [{'name': 'MOBILE', 'entries': [{'name': 'MOBILETERMINAL', 'allowed': true}]},"
            + " {'name': 'FLEET', 'entries': [{'name': 'ROUTEANIMATION', 'allowed': true}]},"
            + " {'name': 'REPORT', 'entries': [{'name': 'EXPLOITATION', 'allowed': true}]}],"
            + " 'licence': {'historyDepth': 30}}],"
            + "'vehicles': [{'id': 'v1', 'registrationNo': 'WX 1234A', 'name': 'Truck 1', 'classification': 'TRUCK'}],"
            + "'positions': [{'vehicleId': 'v1', 'x': 21.03, 'y': 52.23, 'speed': 0, 'status': 'STANDING', 'status2': 'ALIVE', 'lastUpdate': " + (DAY + 37200) + "}],"
            + "'drivers': [{'id': 'd1', 'firstName': 'Jan', 'active': true}],"
            + "'translations': {'pl': {'messages': {'status': {'DRIVING': 'Driving'}}, 'edit-vehicle': {'TRUCK': 'Truck'}}},"
            + "'tracks': {'v1': {'track': ["
            + "{'x': 20.98, 'y': 52.21, 'when': " + (DAY + 36000) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 48, 'status': 'DRIVING', 'distance': 182328, 'fuelLevel': 300},"
            + "{'x': 21.01, 'y': 52.22, 'when': " + (DAY + 36600) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 54, 'status': 'DRIVING', 'distance': 182340, 'fuelLevel': 298},"
            + "{'x': 21.03, 'y': 52.23, 'when': " + (DAY + 37200) + ", 'gpsIsOk': true, 'status2': 'ALIVE', 'speed': 0, 'status': 'STANDING', 'distance': 182345, 'fuelLevel': 297}],"
            + " 'parking': [{'x': 21.03, 'y': 52.23, 'begin': " + (DAY + 37200) + ", 'time': 1800}]}},"
            + "'lines': [{'vehicleId': 'v1', 'name': 'Ignition', 'icon': '', 'fuel': 3, 'distance': 17, 'history': ["
            + "{'when': " + (DAY + 36000) + ", 'howLong': 1200, 'x': 20.98, 'y': 52.21}, {'when': " + (DAY + 39000) + ", 'howLong': 300, 'x': 21.03, 'y': 52.23}]}]}")
            .replace('\'', '"');

    /**
     * Set by reportsMenu and then used by intervals to catch the picker and the interval screen,
     * and by the tests to read strings.
     */
    private Map_Activity map;

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, so the next test starts without the previous sign-in.
        SignIn.stop();
    }

    /** The signed-in map once the fleet is in; the reports button in the bottom bar tapped. */
    private ListView reportsMenu(String json) throws Exception {
        map = menu(json);
        // When the account has no report rights no dialog appears and this returns null.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.customList);
    }

    /**
     * The wait requires both the map's own dataReady flag and a positive Session.dataReady, so the
     * reports button is clicked only after the fleet has loaded.
     */
    static Map_Activity menu(String json) throws Exception {
        SignIn.signedIn(json, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.dataReady && Session.dataReady.get() > 0);
        map.findViewById(R.id.bottomNaviReportsButton).performClick();
        SignIn.idle();
        return map;
    }

    /** The report picked in the menu, the vehicle in the picker: the interval screen it opens. */
    private ReportsIntervals_Activity intervals(int item) throws Exception {
        return intervals(DATA, item);
    }

    private ReportsIntervals_Activity intervals(String json, int item) throws Exception {
        ListView menu = reportsMenu(json);
        return intervals(map, menu, item);
    }

    /**
     * Menu row index item is the report: 0 opens route animation and 1 opens exploitation, in the
     * order the first test checks.
     */
    static ReportsIntervals_Activity intervals(Map_Activity map, ListView menu, int item) throws Exception {
        menu.performItemClick(menu.getChildAt(item), item, 0);
        // Tapping a report first makes the map start the vehicle picker for a result, not the
        // interval screen.
        SignIn.until(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(map).getNextStartedActivityForResult().intent;
        // The picker is built from the intent the map started, and tapping the first row of
        // carList selects v1, the only vehicle.
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, picker).setup().get();
        ((RecyclerView) list.findViewById(R.id.carList)).getChildAt(0).performClick();
        // Clears anything started so far, so the next started activity read after receiveResult
        // can only be the one the map opens for the picked vehicle.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(map).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ReportsIntervals_Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReportsIntervals_Activity.class, next).setup().get();
    }

    /** Picks the period and the data source, taps show, and waits for the report it opens. */
    private static Intent show(ReportsIntervals_Activity screen, int period, int gpsOrCan) throws Exception {
        ((Spinner) screen.findViewById(R.id.datetime_spinner)).setSelection(period);
        ((Spinner) screen.findViewById(R.id.routeAnimation_GPSCAN_spinner)).setSelection(gpsOrCan);
        // Lets the spinners' selection handling run before show is tapped; the button is found by
        // its label text.
        SignIn.idle();
        find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.show)).performClick();
        SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theMenuListsTheReportsTheAccountHasAndOpensTheIntervalScreenOfThePickedVehicle() throws Exception {
        ReportsIntervals_Activity screen = intervals(1);
        // The reports menu is the first dialog shown, and getLatestDialog could by now return a
        // later one.
        ListView menu = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.customList);
        // Two rows, one for each report right in DATA.
        assertEquals(2, menu.getCount());
        assertEquals(map.getString(R.string.routeAnimation), ((app.ui.MenuItem2) menu.getItemAtPosition(0)).getTitle());
        assertEquals(map.getString(R.string.exploitation), ((app.ui.MenuItem2) menu.getItemAtPosition(1)).getTitle());
        // The menu index reaches the interval screen as the BUNDLE_MSG__MESSAGE extra.
        assertEquals(1, screen.getIntent().getIntExtra("BUNDLE_MSG__MESSAGE", -1));
        assertEquals("v1", screen.carSn);
        assertEquals("Truck 1", text(screen, R.id.driver_selected));
    }

    @Test
    public void anAccountWithoutReportRightsGetsNoReportsMenu() throws Exception {
        // Renaming both report rights to other entries leaves the account no report, so no menu
        // dialog opens.
        assertNull(reportsMenu(DATA.replace("\"ROUTEANIMATION\"", "\"ORDERS\"").replace("\"EXPLOITATION\"", "\"FLEETREPORT\"")));
    }

    @Test
    public void yesterdayOnGpsStartsTheRouteAnimationOfThatDayAndKeepsTheChoice() throws Exception {
        // Period index 1 is yesterday and source index 1 is GPS.
        Intent report = show(intervals(0), 1, 1);
        assertEquals(RouteAnimationMap_Activity.class.getName(), report.getComponent().getClassName());
        assertEquals(DAY * 1000, report.getLongExtra("TIME_FROM", 0));
        // TIME_TO is 86399 s after midnight, that is 23:59:59 of the same day, in milliseconds.
        assertEquals(DAY * 1000 + 86399000, report.getLongExtra("TIME_TO", 0));
        assertTrue(report.getBooleanExtra("SELECTED_GPS_OR_CAN", false));
        assertTrue(report.getBooleanExtra("USE_GPS", false)); // the stand-in's statistics went by GPS, as asked
        // The interval screen saves both choices, so the same period and source come back the next
        // time it opens.
        assertEquals(1, app.ui.PrefsProvider.get(map).getInt("timeRangesSelected", -1));
        assertTrue(app.ui.PrefsProvider.get(map).getBoolean("canOrGPS", false));
    }

    @Test
    public void aCustomRangeUnderTwoMinutesIsRefusedAndAValidOneRunsTheReport() throws Exception {
        ReportsIntervals_Activity screen = intervals(0);
        ((Spinner) screen.findViewById(R.id.datetime_spinner)).setSelection(3);
        SignIn.idle();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(DAY * 1000);
        // The first pass sets 10:00–10:01, which is rejected as too short, and its dialog is
        // dismissed; the second sets 10:00–10:30 on the same picker and runs the report.
        for (int minutes : new int[] {1, 30}) {
            screen.findViewById(R.id.routeAnimation_intervals_beginning_b).performClick();
            SignIn.idle();
            androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Each row lists a date picker, a time picker and the minute to set: the start is
            // always 10:00, the end is 10:minutes on the same day as DAY.
            for (int[] ids : new int[][] {{R.id.datePickerBegin, R.id.timePickerBegin, 0}, {R.id.datePickerEnd, R.id.timePickerEnd, minutes}}) {
                ((android.widget.DatePicker) picker.findViewById(ids[0])).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                ((android.widget.TimePicker) picker.findViewById(ids[1])).setHour(10);
                ((android.widget.TimePicker) picker.findViewById(ids[1])).setMinute(ids[2]);
            }
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            SignIn.idle();
            find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.show)).performClick();
            SignIn.idle();
            if (minutes == 1) SignIn.dialog(screen.getString(R.string.intervalTooShort)).dismiss();
        }
        SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent report = shadowOf(screen).getNextStartedActivity();
        // 36000 s is 10:00 and 37800 s is 10:30 after DAY's midnight; the day fields above come
        // from the same local calendar.
        assertEquals((DAY + 36000) * 1000, report.getLongExtra("TIME_FROM", 0));
        assertEquals((DAY + 37800) * 1000, report.getLongExtra("TIME_TO", 0));
    }

    @Test
    public void aPeriodWithoutTrackTellsSoAndOpensNothing() throws Exception {
        ReportsIntervals_Activity screen = intervals(0);
        ((Spinner) screen.findViewById(R.id.datetime_spinner)).setSelection(0); // today
        SignIn.idle();
        find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.show)).performClick();
        // Today contains no track points, so the screen says there is no data.
        SignIn.dialog(screen.getString(R.string.noDataToGenerateReport));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void theRouteReplaysOnTheMapWithItsChartSummaryAndOptions() throws Exception {
        // Source index 0 is CAN, which the toolbar title then shows.
        Intent report = show(intervals(0), 1, 0);
        RouteAnimationMap_Activity ra = Robolectric.buildActivity(RouteAnimationMap_Activity.class, report).setup().get();
        SignIn.idle();
        assertEquals(map.getString(R.string.routeAnimation) + " (" + map.getString(R.string.can) + ")", text(ra, R.id.toolbar_customTitle));
        // The seek bar spans point indices 0–2, one step per track point.
        assertEquals(2, ra.seekBar.getMax());
        assertEquals(1, ra.googleMap.polylines.size());
        assertEquals(3, ra.googleMap.polylines.get(0).points.size());
        // Playback starts at the first point, longitude 20.98 and speed 48.
        assertEquals(20.98, ra.currentMarker.getPosition().longitude, 1e-9);
        assertEquals("48km/h", ra.carCellSpeed.getText().toString());
        // Step 2 is the last point: longitude 21.03, standing at 0 km/h.
        ra.seekBar.setProgress(2);
        SignIn.idle();
        assertEquals(21.03, ra.currentMarker.getPosition().longitude, 1e-9);
        assertEquals("0km/h", ra.carCellSpeed.getText().toString());
        assertTrue(SignIn.wholeOnScreen(ra.findViewById(R.id.routeAnimation_car_cells_group_sv)));
        ra.findViewById(R.id.routeAnimation_chartBtn).performClick();
        // SignIn.pass gives the panel 500 ms to slide fully on screen before it is measured.
        SignIn.pass(500);
        assertTrue(SignIn.wholeOnScreen(ra.chart));
        ra.findViewById(R.id.routeAnimation_summaryBtn).performClick();
        SignIn.pass(500);
        assertTrue(SignIn.wholeOnScreen(ra.findViewById(R.id.routeAnimation_summaryList)));
        // the summary: the stand-in's figures from the km counter and the fuel level over that day
        assertEquals("17km", text(ra, R.id.routeAnimation_summary_km));
        // Like the 17 km from the km counter, 3.0 l is fuelLevel 300 − 297, and 20 min is 37200 −
        // 36000 = 1200 s.
        assertEquals("3.0l", text(ra, R.id.routeAnimation_summary_l));
        assertEquals("20min", text(ra, R.id.routeAnimation_summary_time));
        // The counter at the start of the period is the first point's distance.
        assertTrue(text(ra, R.id.routeAnimation_summary_start_lkm).endsWith("182328km"));
        assertEquals(3, ra.chart.data.entryCount); // the speed series, picked first
        // 54 is the highest speed among the three points.
        assertEquals(54f, ra.chart.data.dataMax, 0f);

        // The parking marker is found by a title that starts with the "standing" text, and it is
        // visible by default.
        com.google.android.gms.maps.model.Marker parking = ra.googleMap.markers.stream()
                .filter(m -> m.getTitle() != null && m.getTitle().startsWith(map.getString(R.string.standing))).findFirst().get();
        assertTrue(parking.visible);
        ListView options = ra.findViewById(R.id.routeAnimation_settings_lv);
        // Row 2 of the settings list is the parkings switch.
        View row = options.getAdapter().getView(2, null, options);
        assertEquals(map.getString(R.string.parkings), ((TextView) row.findViewById(R.id.item_txt)).getText().toString());
        View toggle = row.findViewById(R.id.item_switch);
        // The switch is marked pressed, as a real touch would leave it, before the click.
        toggle.setPressed(true);
        toggle.performClick();
        SignIn.idle();
        // Turning the switch off hides the marker and saves parkingsEnabled as false in
        // routeAnimation_options.
        assertTrue(!parking.visible);
        assertTrue(!ra.getSharedPreferences("routeAnimation_options", 0).getBoolean("parkingsEnabled", true));
    }

    @Test
    public void aCanReportOfAVehicleWithoutKmCounterGoesByGps() throws Exception {
        // The regex removes every distance field, from the track points and from the line, so the
        // vehicle has no km counter; CAN is asked for, yet the intent falls back to GPS.
        Intent report = show(intervals(DATA.replaceAll(", \"distance\": \\d+", ""), 0), 1, 0);
        assertTrue(!report.getBooleanExtra("SELECTED_GPS_OR_CAN", true));
        assertTrue(report.getBooleanExtra("USE_GPS", false));
        RouteAnimationMap_Activity ra = Robolectric.buildActivity(RouteAnimationMap_Activity.class, report).setup().get();
        SignIn.idle();
        assertEquals(map.getString(R.string.routeAnimation) + " (" + map.getString(R.string.gps) + ")", text(ra, R.id.toolbar_customTitle));
        // With no counter the start reading is shown as a dash.
        assertEquals("—", text(ra, R.id.routeAnimation_summary_start_lkm));
        assertEquals("4km", text(ra, R.id.routeAnimation_summary_km)); // from the positions
    }

    @Test
    public void theExploitationReportShowsTheTripAndTheLinesAndALineOpensItsEventsOnTheMap() throws Exception {
        // Menu item 1 is exploitation, run for yesterday on CAN.
        Intent report = show(intervals(1), 1, 0);
        assertEquals(Exploitation_Activity.class.getName(), report.getComponent().getClassName());
        Exploitation_Activity ex = Robolectric.buildActivity(Exploitation_Activity.class, report).setup().get();
        SignIn.idle();
        RecyclerView list = ex.findViewById(R.id.dailyReport_recycleView);
        // The first row is the whole-period total: 17 km and 3 l.
        assertEquals("17km\n3l", ((TextView) list.getChildAt(0).findViewById(R.id.summary_explist_value)).getText().toString());
        assertEquals("Ignition", ((TextView) list.getChildAt(1).findViewById(R.id.summary_explist_txt)).getText().toString());
        // The Ignition line: 1200 + 300 s = 25 min, together with its own fuel 3 and distance 17.
        assertEquals("25min\n3.0l, 17.0km", ((TextView) list.getChildAt(1).findViewById(R.id.summary_explist_value)).getText().toString());

        list.getChildAt(1).performClick();
        Intent lineMap = shadowOf(ex).getNextStartedActivity();
        ExploitationMap_Activity em = Robolectric.buildActivity(ExploitationMap_Activity.class, lineMap).setup().get();
        SignIn.idle();
        assertEquals("Ignition", text(em, R.id.toolbar_customTitle));
        // One marker per history entry; the first one's snippet is its howLong of 1200 s, and the
        // second sits at y 52.23, read as latitude.
        assertEquals(2, em.map.markers.size());
        assertEquals("20min", em.map.markers.get(0).getSnippet());
        assertEquals(52.23, em.map.markers.get(1).getPosition().latitude, 1e-9);
    }
}
