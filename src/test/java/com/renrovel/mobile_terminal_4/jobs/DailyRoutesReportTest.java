package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.DailyReport_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;
import com.renrovel.mobile_terminal_4.activities.RoutesReport_Activity;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;

/** Job 26: the daily report; job 27: the routes report and a day's jump to the animation or exploitation. */
@RunWith(RobolectricTestRunner.class)
public class DailyRoutesReportTest {
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    /** Seconds of local midnight daysBack days ago plus hours. */
    static long day(int daysBack, int hours) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return c.getTimeInMillis() / 1000 + hours * 3600L;
    }

    static String data(String daily) {
        return SignIn.DATA.replace("\"permissions\": [", "\"permissions\": [{'name': 'REPORT', 'entries': [{'name': 'DAILYREPORT', 'allowed': true},"
                + " {'name': 'DAILYACTIVITIESREPORT', 'allowed': true}, {'name': 'EXPLOITATION', 'allowed': true}]},"
                + " {'name': 'FLEET', 'entries': [{'name': 'ROUTEANIMATION', 'allowed': true}]},".replace('\'', '"'))
                .replace("\"translations\"", "\"daily\": " + daily.replace('\'', '"') + ", \"translations\"");
    }

    /** From the signed-in map through the reports menu and the vehicle choice to the interval screen, last 7 days. */
    static ReportsIntervals_Activity intervals(String report) throws Exception {
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        SignIn.until(() -> Session.dataReady.get() > 0 && Map_Activity.vehicles.size() == 2);
        map.findViewById(R.id.bottomNaviReportsButton).performClick();
        SignIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.customList);
        int i = 0;
        while (!report.equals(((app.ui.MenuItem2) menu.getAdapter().getItem(i)).getTitle())) i++;
        menu.performItemClick(null, i, i);
        Intent pick = shadowOf(map).getNextStartedActivity();
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CAR_ID", "v1")
                .putExtra("EXTRA_DATA", report).putExtra("EXTRA_DATA_2", "Truck 1"));
        Intent next = shadowOf(map).getNextStartedActivity();
        ReportsIntervals_Activity screen = Robolectric.buildActivity(ReportsIntervals_Activity.class, next).setup().get();
        ((Spinner) screen.findViewById(R.id.datetime_spinner)).setSelection(2); // last 7 days
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View show(Activity a) {
        return find(a.getWindow().getDecorView(), a.getString(R.string.show));
    }

    static View find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void theDailyReportShowsTheVehiclesDaysInTheRange() throws Exception {
        SignIn.server(data("[{'vehicleId': 'v1', 'date': " + day(2, 0) + ", 'startOfWork': " + day(2, 6) + ", 'stopOfWork': " + day(2, 15)
                + ", 'firstOdometer': 120345.5, 'totalFuelConsumption': 41.2, 'totalDistance': 312.7, 'firstPositionX': 21.01, 'firstPositionY': 52.23},"
                + " {'vehicleId': 'v2', 'date': " + day(2, 0) + ", 'totalDistance': 5},"
                + " {'vehicleId': 'v1', 'date': " + day(20, 0) + ", 'totalDistance': 7}]"));
        ReportsIntervals_Activity screen = intervals(RuntimeEnvironment.getApplication().getString(R.string.dailyReport));
        show(screen).performClick();
        SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        DailyReport_Activity report = Robolectric.buildActivity(DailyReport_Activity.class, next).setup().get();
        RecyclerView list = report.findViewById(R.id.dailyReport_recycleView);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        System.out.println(((TextView) row.findViewById(R.id.dailyReport_distance)).getText());
        System.out.println(((TextView) row.findViewById(R.id.dailyReport_odometer)).getText());
        System.out.println(((TextView) row.findViewById(R.id.dailyReport_fuelCounter)).getText());
        System.out.println(((TextView) row.findViewById(R.id.dailyReport_startTime)).getText());
        System.out.println(((TextView) report.findViewById(R.id.toolbar_customTitle)).getText());
        System.out.println("SUB[" + ((TextView) report.findViewById(R.id.toolbar_customSubtitle)).getText() + "]" + next.getExtras());
    }

    @Test
    public void theRoutesReportListsTheDaysRoutesAndALongPressOpensTheDaysAnimation() throws Exception {
        long d = day(3, 0);
        SignIn.server(data("[{'vehicleId': 'v1', 'date': " + d + ", 'firstOdometer': 1000, 'totalFuelConsumption': 20, 'totalDistance': 150, 'vehicleActivity': ["
                + "{'start': " + (d + 8 * 3600) + ", 'stop': " + (d + 9 * 3600) + ", 'totalDistance': 60, 'duration': 3600, 'firstPositionX': 21.0, 'firstPositionY': 52.2, 'lastPositionX': 21.1, 'lastPositionY': 52.3},"
                + "{'start': " + (d + 12 * 3600) + ", 'stop': " + (d + 14 * 3600) + ", 'totalDistance': 90, 'duration': 7200, 'firstPositionX': 21.1, 'firstPositionY': 52.3, 'lastPositionX': 21.0, 'lastPositionY': 52.2}]},"
                + " {'vehicleId': 'v1', 'date': " + day(2, 0) + ", 'vehicleActivity': []}]")
                .replace("\"translations\"", ("'tracks': {'v1': {'track': [{'x': 21.0, 'y': 52.2, 'when': " + (d + 8 * 3600) + ", 'gpsIsOk': true, 'speed': 40, 'status': 'DRIVING'},"
                        + " {'x': 21.05, 'y': 52.25, 'when': " + (d + 8 * 3600 + 1800) + ", 'gpsIsOk': true, 'speed': 50, 'status': 'DRIVING'},"
                        + " {'x': 21.1, 'y': 52.3, 'when': " + (d + 9 * 3600) + ", 'gpsIsOk': true, 'speed': 0, 'status': 'STANDING'}]}}, 'translations'").replace('\'', '"')));
        ReportsIntervals_Activity screen = intervals(RuntimeEnvironment.getApplication().getString(R.string.routesReport));
        show(screen).performClick();
        SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("ROUTES " + next.getExtras() + " " + SignIn.server.data.get("daily"));
        RoutesReport_Activity report = Robolectric.buildActivity(RoutesReport_Activity.class, next).setup().get();
        RecyclerView days = report.findViewById(R.id.routesReport_parentRecycleView);
        idle();
        assertEquals(2, days.getAdapter().getItemCount());
        View card = days.getChildAt(0);
        System.out.println(((TextView) card.findViewById(R.id.routesReport_distance)).getText());
        RecyclerView routes = card.findViewById(R.id.routesReport_childRecycleView);
        System.out.println("children " + routes.getAdapter().getItemCount());
        card.performLongClick();
        idle();
        java.util.List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        ListView popup = findList(windows.get(windows.size() - 1));
        int i = 0;
        while (!report.getString(R.string.routeAnimation).equals(((android.view.MenuItem) popup.getAdapter().getItem(i)).getTitle().toString())) i++;
        System.out.println("LISTENER " + popup.getOnItemClickListener() + " item " + i);
        popup.performItemClick(popup.getChildAt(i), i, i);
        try { SignIn.until(() -> shadowOf(report).peekNextStartedActivity() != null); } catch (Throwable t) {
            for (android.app.Dialog dd : ShadowDialog.getShownDialogs()) System.out.println("DLG " + SignIn.message(dd) + " " + dd.isShowing());
            for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) if (li.type >= 4) System.out.println("LOG " + li.tag + " " + li.msg + " " + li.throwable);
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (java.util.Arrays.toString(e.getValue()).contains("app.ui")) { System.out.println("THREAD " + e.getKey()); for (StackTraceElement st : e.getValue()) System.out.println("   " + st); }
            System.out.println("LINES " + com.renrovel.mobile_terminal_4.activities.Exploitation_Activity.controllerLines);
            throw t; }
        Intent exploitation = shadowOf(report).getNextStartedActivity();
        System.out.println("EXPL " + exploitation);
        assertEquals(d * 1000 + 8 * 3600000, exploitation.getLongExtra("TIME_FROM", 0));
        assertEquals(d * 1000 + 14 * 3600000, exploitation.getLongExtra("TIME_TO", 0));
        assertTrue(report.isFinishing());
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = findList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
