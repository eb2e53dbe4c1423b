/*
 * Signs in against served fleet data with an auto-report permission added, starts the map, and
 * reaches the auto reports screen from the reports menu or from a new-report notification. Order
 * JSON is written with single quotes, which are swapped for double quotes before the server sees
 * it. signedIn waits until the map and Session both have data. pickAutoReports and started then
 * find the screen's intent among the map's started activities and build the screen from it. rows
 * reads the laid-out list, so each test can check grouping by day, downloads, notifications, live
 * refresh, date filtering, and the empty and error cases.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.MenuItem2;
import app.ui.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;

/** The automatic reports, from the reports menu or from the notification of a new one. */
@RunWith(RobolectricTestRunner.class)
public class AutoReportsTest {
    /**
     * Set by signedIn; replaced when a test ends the map and starts a new one from a notification
     * tap.
     */
    private ActivityController<Map_Activity> controller;
    private Map_Activity map;

    @After
    public void stop() throws Exception {
        // JUnit runs this after every test, failed ones included, so each test signs in afresh.
        SignIn.stop();
    }

    /** Local midnight daysBack days ago plus hours, in seconds. */
    private static long day(int daysBack, int hours) {
        // Adds whole hours as seconds, so day(1, 6) is yesterday's local midnight plus 21600.
        return DailyRoutesReportTest.day(daysBack) + hours * 3600L;
    }

    /**
     * Example: daysBack 1 gives minGeneratingDate day(1, 6), dateFrom day(8, 0) and dateTo day(1,
     * 0), a seven-day period ending that midnight; single quotes are swapped later by data or
     * madeReady.
     */
    private static String order(String definition, String status, int daysBack, String vehicle, String file) {
        return "{'definitionId': '" + definition + "', 'status': '" + status + "', 'minGeneratingDate': " + day(daysBack, 6) + ", 'subjectName': '" + vehicle
                + "', 'dateFrom': " + day(daysBack + 7, 0) + ", 'dateTo': " + day(daysBack, 0) + ", 'resultPath': 'https://fleet.example/files/" + file + "'}";
    }

    /** Two definitions; a rides report of yesterday, a stats index of 5 days ago, a rides report still pending. */
    private static final String ORDERS = "[" + order("d1", "ready", 1, "WX 1234A", "rides-1.pdf") + ", " + order("d2", "ready", 5, "WX 5678B", "stats-1.xlsx")
            + ", " + order("d1", "pending", 0, "WX 1234A", "rides-2.pdf") + "]";

    /**
     * Puts the AUTOREPORTS entry at the head of the permissions array and inserts definitions,
     * orders and files just before "translations"; the quote swap covers only the inserted text.
     * String.replace leaves DATA unchanged if either anchor text is absent. Only rides-1.pdf has
     * file content, so stats-1.xlsx has nothing to download.
     */
    private static String data(String orders) {
        return SignIn.DATA.replace("\"permissions\": [", "\"permissions\": [{\"name\": \"MANAGEMENT\", \"entries\": [{\"name\": \"AUTOREPORTS\", \"allowed\": true}]},")
                .replace("\"translations\"", ("'autoreportdefinitions': [" + DEFINITION + ", {'details': {'id': 'd2'}, 'type': {'reportType': 'reports.stats.index', 'documentFormat': 'xlsx'}}],"
                        + "'autoreportorders': " + orders + ", 'files': [{'id': 'rides-1.pdf', 'name': 'rides-1.pdf', 'content': '%PDF-1.4 rides'}], 'translations'").replace('\'', '"'));
    }

    /**
     * Definition d1 is shared by the initial data and the event madeReady publishes, so both
     * describe the same report type.
     */
    private static final String DEFINITION = "{'details': {'id': 'd1'}, 'type': {'reportType': 'reports.rides.details', 'documentFormat': 'pdf'}}";

    private static void idle() {
        // Runs the tasks queued on the paused main looper, such as adapter updates posted by the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in map once its first fleet update came in. */
    private void signedIn(String orders) throws Exception {
        SignIn.signedIn(data(orders), "anna", "secret");
        controller = SignIn.map(null);
        map = controller.get();
        // Both flags are needed: the map's own flag and the Session counter, which must be above
        // zero.
        SignIn.until(() -> map.dataReady && Session.dataReady.get() > 0);
    }

    /** Reports menu, "Auto reports": what the map starts once the reports are loaded. */
    private void pickAutoReports() throws Exception {
        // The reports button opens a dialog; the menu is read only once that dialog is showing.
        map.findViewById(R.id.bottomNaviReportsButton).performClick();
        SignIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.customList);
        int i = 0;
        while (!map.getString(R.string.autoReports).equals(((MenuItem2) menu.getAdapter().getItem(i)).getTitle())) i++;
        // A null view is enough here; position and id are both the found index.
        menu.performItemClick(null, i, i);
    }

    private AutoReports_Activity started() throws Exception {
        // Waits for the map to start something, then pops that intent and checks it targets the
        // auto reports screen.
        SignIn.until(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(AutoReports_Activity.class.getName(), next.getComponent().getClassName());
        // Built from the same intent, so any extras the map set reach the screen; idle then lets
        // its list fill.
        AutoReports_Activity screen = Robolectric.buildActivity(AutoReports_Activity.class, next).setup().get();
        idle();
        return screen;
    }

    /** The rows shown: a day's date, or "report name | vehicle | period". */
    private static List<String> rows(AutoReports_Activity screen) {
        RecyclerView list = screen.findViewById(R.id.autoReports_recycleView);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only laid-out children, so rows beyond the visible area are not
        // read.
        for (int k = 0; k < list.getChildCount(); k++) {
            View c = list.getChildAt(k);
            TextView header = c.findViewById(R.id.title);
            // A child with a title view is a day header; any other child is a card, read as report
            // name and registration.
            rows.add(header != null ? header.getText().toString() : ((TextView) c.findViewById(R.id.autoReportCard_reportName)).getText() + " | "
                    + ((TextView) c.findViewById(R.id.autoReportCard_registrationNo)).getText());
        }
        return rows;
    }

    private static Intent next(AutoReports_Activity screen) throws InterruptedException {
        // Peek first, so the wait does not consume the intent it then returns.
        SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String date(int daysBack) {
        // day returns seconds, while DateFormat wants milliseconds.
        return android.text.format.DateFormat.format("dd-MM-yyyy", day(daysBack, 0) * 1000).toString();
    }

    @Test
    public void theReportsMenuListsTheReadyReportsByDayAndATapOpensTheDownloadedFile() throws Exception {
        signedIn(ORDERS);
        pickAutoReports();
        AutoReports_Activity screen = started();
        // Newest day first, and the pending order is not listed; child 1 is therefore the rides
        // card under yesterday's header.
        assertEquals(List.of(date(1), "Rides details | WX 1234A", date(5), "Statistics index | WX 5678B"), rows(screen));

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "Viewer";
        // Gives ACTION_VIEW a resolvable handler in the shadow package manager, so the screen's
        // view intent has an app to go to.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), viewer);
        ((RecyclerView) screen.findViewById(R.id.autoReports_recycleView)).getChildAt(1).performClick();
        Intent view = next(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The download is stored in the external cache under the file's name.
        File file = new File(screen.getExternalCacheDir(), "rides-1.pdf");
        assertEquals("%PDF-1.4 rides", new String(Files.readAllBytes(file.toPath())));

        SignIn.server.data.remove("files"); // a second tap opens the copy already downloaded
        ((RecyclerView) screen.findViewById(R.id.autoReports_recycleView)).getChildAt(1).performClick();
        // With no files left on the server, an equal data URI shows that the cached copy was
        // reused rather than fetched again.
        assertEquals(view.getData(), next(screen).getData());
    }

    /** The server makes a report of definition d1 ready and tells the app so on its event stream. */
    private static void madeReady(String order) {
        // Adds the order to the served list, so a refetch after the event finds it.
        SignIn.server.data.getAsJsonArray("autoreportorders").add(JsonParser.parseString(order.replace('\'', '"')));
        JsonObject event = new JsonObject();
        event.addProperty("method", "CREATE");
        event.addProperty("dataType", "AUTOREPORTS");
        event.addProperty("objectId", "d1");
        event.add("object", JsonParser.parseString(DEFINITION.replace('\'', '"')));
        // A CREATE event of type AUTOREPORTS for d1 on the event stream.
        SignIn.server.publish(event);
    }

    private static Notification notified() throws InterruptedException {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Group summaries are skipped; the first single notification is the report's own.
        SignIn.until(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> !n.isGroupSummary()));
        return shadowOf(nm).getAllNotifications().stream().filter(n -> !n.isGroupSummary()).findFirst().get();
    }

    @Test
    public void aNewReportIsNotifiedAndTheNotificationOpensTheListWithIt() throws Exception {
        // At start only the stats report of 5 days ago exists.
        signedIn("[" + order("d2", "ready", 5, "WX 5678B", "stats-1.xlsx") + "]");
        SignIn.until(() -> map.markerHelper != null); // the map listens to the server's events
        madeReady(order("d1", "ready", 0, "WX 1234A", "rides-2.pdf"));
        Notification n = notified();
        assertEquals(map.getString(R.string.newAutoreportIsReady), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(map.getString(R.string.ridesDetails), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's PendingIntent is handed to the running map as a
        // new intent.
        controller.newIntent(shadowOf(n.contentIntent).getSavedIntent()); // the singleTop map on top gets the tap
        // The new rides report dated today now heads the list.
        assertEquals(List.of(date(0), "Rides details | WX 1234A", date(5), "Statistics index | WX 5678B"), rows(started()));
    }

    @Test
    public void theNotificationTappedAfterTheAppClosedOpensTheListOnceTheMapHasLoaded() throws Exception {
        signedIn("[" + order("d2", "ready", 5, "WX 5678B", "stats-1.xlsx") + "]");
        SignIn.until(() -> map.markerHelper != null);
        madeReady(order("d1", "ready", 0, "WX 1234A", "rides-2.pdf"));
        Intent tap = shadowOf(notified().contentIntent).getSavedIntent();
        // The first map is ended and a fresh one is started with the tap intent, as if the app had
        // been closed.
        SignIn.end(controller);
        controller = SignIn.map(tap);
        map = controller.get();
        // Two day headers plus two cards.
        assertEquals(4, rows(started()).size());
    }

    @Test
    public void aNewReportRefreshesTheListWhileItIsShown() throws Exception {
        signedIn("[" + order("d2", "ready", 5, "WX 5678B", "stats-1.xlsx") + "]");
        pickAutoReports();
        AutoReports_Activity screen = started();
        assertEquals(2, rows(screen).size());
        SignIn.until(() -> map.markerHelper != null);
        // Makes the app task report the auto reports screen as its top activity, so a check of the
        // top activity finds the list shown.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.topActivity = new ComponentName(screen, AutoReports_Activity.class);
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(appTask));
        madeReady(order("d1", "ready", 0, "WX 1234A", "rides-2.pdf"));
        // The list already on screen grows from 2 to 4 rows without being reopened.
        SignIn.until(() -> rows(screen).size() == 4);
        assertEquals(List.of(date(0), "Rides details | WX 1234A", date(5), "Statistics index | WX 5678B"), rows(screen));
    }

    @Test
    public void aDateRangeShowsTheReportsGeneratedInItAndClearingItShowsAllAgain() throws Exception {
        signedIn(ORDERS);
        pickAutoReports();
        AutoReports_Activity screen = started();
        screen.findViewById(R.id.dateRange_line_text).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // Calendars come from seconds times 1000; Calendar.MONTH is zero-based, as
        // DatePicker.updateDate expects.
        from.setTimeInMillis(day(7, 0) * 1000);
        to.setTimeInMillis(day(3, 0) * 1000);
        ((DatePicker) picker.findViewById(R.id.datePickerBegin)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) picker.findViewById(R.id.datePickerEnd)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both ends of the range are shown, one per line.
        assertEquals(date(7) + "\n" + date(3), ((TextView) screen.findViewById(R.id.dateRange_line_text)).getText().toString());
        // The filter goes by generating date: stats at day(5, 6) is inside days 7 to 3, rides at
        // day(1, 6) is outside.
        assertEquals(List.of(date(5), "Statistics index | WX 5678B"), rows(screen));

        View clear = screen.findViewById(R.id.dateRange_line_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        idle();
        assertEquals(4, rows(screen).size());
        // Clearing brings back all four rows and hides the clear button again.
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void withoutAnyReportTheMenuSaysThereIsNoDataAndOpensNothing() throws Exception {
        signedIn("[]");
        pickAutoReports();
        // With no orders the map shows the no-data dialog instead of starting the screen.
        SignIn.dialog(map.getString(R.string.noDataToGenerateReport));
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void aReportFileTheServerLacksGivesADownloadError() throws Exception {
        signedIn("[" + order("d2", "ready", 5, "WX 5678B", "stats-1.xlsx") + "]");
        pickAutoReports();
        AutoReports_Activity screen = started();
        ((RecyclerView) screen.findViewById(R.id.autoReports_recycleView)).getChildAt(1).performClick();
        SignIn.dialog(screen.getString(R.string.downloadingErrorTryAgain));
        // The failed download leaves no file behind in the cache.
        assertTrue(!new File(screen.getExternalCacheDir(), "stats-1.xlsx").exists());
    }
}
