/*
 * Drives the app for the Robolectric tests: it runs BackEndServer on a JSON document, starts
 * Map_Activity and the login form the way a user reaches them, and tears everything down so the
 * next test starts like a new process. Static state links the calls: server is the running back
 * end, and maps holds each map started since the last restart. A test calls server or signedIn
 * first, then map or signIn, uses until, dialog and tap to move the app on, and calls stop at the
 * end.
 */
package com.renrovel.mobile_terminal_4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.ui.AccountSettings;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.services.NotificationListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;

/**
 * The app as a user runs it against the back-end stand-in: the map started past the permission
 * gate (access granted), the relogin prompt, the login form.
 */
public final class SignIn {
    /** One owner with the mobile-terminal right, a driver account, two vehicles with positions. */
    public static final String DATA = ("{'users': [{'id': 'u1', 'login': 'anna', 'password': 'secret', 'role': 'OWNER',"
            + " 'ownerId': 'u1', 'customerId': 'c1', 'firstName': 'Anna', 'lastName': 'Nowak',"
            + " 'permissions': [{'name': 'MOBILE', 'entries': [{'name': 'MOBILETERMINAL', 'allowed': true}]}],"
            + " 'licence': {'historyDepth': 30}}],"
            + "'accounts': [{'id': 'a1', 'accountId': 'a1', 'displayName': 'Jan Kowalski', 'owner': {'type': 2}, 'license': {'status': 2}}],"
            + "'logged': ['a1'],"
            + "'vehicles': [{'id': 'v1', 'registrationNo': 'WX 1234A', 'name': 'Truck 1', 'classification': 'TRUCK'},"
            + " {'id': 'v2', 'registrationNo': 'WX 5678B', 'name': 'Van 2', 'classification': 'VAN'}],"
            + "'positions': [{'vehicleId': 'v1', 'x': 21.01, 'y': 52.23, 'speed': 54, 'status': 'DRIVING', 'status2': 'ALIVE', 'lastUpdate': 1735725600, 'firstDriver_Id': 'd1'},"
            + " {'vehicleId': 'v2', 'x': 19.94, 'y': 50.06, 'speed': 0, 'status': 'STANDING', 'status2': 'ALIVE', 'lastUpdate': 1735722000}],"
            + "'rtdrivers': [{'vehicleId': 'v1', 'driverId': 'd1', 'firstName': 'Jan', 'lastName': 'Kowalski'}],"
            + "'sent': [{'id': 's1', 'vehicleId': 'v1', 'send2SENT': true, 'sentId': 'SENT-1'}],"
            + "'translations': {'pl': {'messages': {'status': {'DRIVING': 'Driving'}}}}}").replace('\'', '"');

    /**
     * Set by server(); tests read server.data to see what the app sent, and stop() sets it back to
     * null.
     */
    public static BackEndServer server;
    /**
     * Every map built by map() since the last restart(). restart ends each one, and map() installs
     * providers only while this list is empty.
     */
    static final List<ActivityController<Map_Activity>> maps = new ArrayList<>();

    private SignIn() {
    }

    /** The stand-in on the test's data; the app's session state as a new process has it. */
    public static BackEndServer server(String json) throws Exception {
        // stop() first, which also runs restart(), so calling server twice does not leave the
        // first run's maps talking to the second server.
        stop();
        // Retries every second for up to 300 s while the ports are taken, then rethrows the
        // BindException; any other exception ends the loop at once.
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(1000)) {
            try {
                return server = BackEndServer.start(json);
            } catch (java.net.BindException e) { // another run on this machine holds the app's ports
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** The app's process ends: its maps and their threads, and the state it held in memory. */
    public static void restart() throws InterruptedException {
        // Each map is ended before the static session fields below are reset, so no worker thread
        // of an old map is still using them.
        for (ActivityController<Map_Activity> map : maps) {
            end(map);
        }
        maps.clear();
        // Empty settings and an empty account list, as a process that has read nothing yet holds
        // them.
        Session.accountSettings = new AccountSettings();
        Session.accounts = new ArrayList<>();
        Session.logoutRequested = false;
        Session.lastSyncTime = 0; // no regions downloaded yet
        Session.userId = 0;
        // Clearing cacheHolder drops any account signedIn() left behind, so the next map(null)
        // starts with no session unless signedIn runs again.
        Map_Activity.cacheHolder = null;
        // ServerApiHolder.INSTANCE is one object for the whole JVM, so its flag would otherwise
        // carry into the next test.
        ServerApi.ServerApiHolder.INSTANCE.reloginInProgress = false;
    }

    /** Ends the app, then the stand-in: a worker left running would act on the next test's session. */
    public static void stop() throws InterruptedException {
        // restart() runs before server.stop(), so no map thread is still calling the server when
        // it goes away.
        restart();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Map_Activity started by the intent (null: from the launcher), storage and notification access
     * already granted; the first map of a run is a new process, whose content providers start first.
     */
    public static ActivityController<Map_Activity> map(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty list means no map has started since the last restart, so providers are
        // installed once per simulated process, not once per map.
        if (maps.isEmpty()) {
            AppHost.installProviders();
        }
        if (intent == null) {
            intent = new Intent(app, Map_Activity.class);
        }
        // Granted beforehand so the map does not stop at its storage permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This secure setting is where notification access is recorded; NotificationManagerCompat
        // parses it again because AppHost cleared its cache.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        ActivityController<Map_Activity> map = Robolectric.buildActivity(Map_Activity.class, intent).setup();
        // Stored before idling, so restart() can still end this map if idle() throws.
        maps.add(map);
        // Runs the main-looper work that startup posted, so the caller gets a map whose first
        // posts have already run.
        idle();
        return map;
    }

    /**
     * The stand-in on json, and the account the app keeps when a sign-in does not save the licence
     * (Map_Activity.cacheHolder, no relogin pending): the next map(null) starts signed in.
     */
    public static BackEndServer signedIn(String json, String login, String pass) throws Exception {
        // server() runs restart(), which clears cacheHolder, so the account must be set after it
        // or it would be wiped.
        server(json);
        AccountSettings account = new AccountSettings();
        account.login = login;
        account.pass = pass;
        account.licenseName = "Demo fleet";
        account.dontSaveLicense = true;
        // Static, so the account lasts until the next restart(); map(null) must be called after
        // this.
        Map_Activity.cacheHolder = account;
        return server;
    }

    /** Ends a map and waits for its threads. */
    public static void end(ActivityController<Map_Activity> map) throws InterruptedException {
        // Skips a map that is already destroyed, as loginForm leaves one.
        if (!map.get().isDestroyed()) {
            map.pause().stop().destroy();
        }
        // stopWorkers runs in every case. The worker thread and the task executor then get up to
        // 10 s each, and a timeout is not reported.
        map.get().stopWorkers();
        if (map.get().workerThread != null) {
            map.get().workerThread.join(10000);
        }
        if (map.get().taskExecutor != null) {
            map.get().taskExecutor.awaitTermination(10, TimeUnit.SECONDS);
        }
    }

    public static void idle() {
        // Runs what is due now on the paused main looper without moving its clock; posts with a
        // delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock kept with the time passing, while the app's threads work, until done holds (at most 30 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and then sleeps 50 ms of real time, so
        // delayed posts and background threads keep about the same pace. The time check comes
        // before each idle, so after 30 s the test fails with "timed out" instead of waiting for
        // ever.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Lets the app run for a while, its clock kept with the time passing. */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // For example, pass(2000) makes about 40 rounds of until, each moving the app's clock by
        // 50 ms.
        until(() -> System.currentTimeMillis() > end);
    }

    /** Waits for a shown dialog whose message contains text, and returns it. */
    public static AlertDialog dialog(String text) throws InterruptedException {
        // Waits for any dialog ever shown that is still showing with that text, then looks it up
        // again by the same test. The cast fails for a dialog that is not an androidx AlertDialog.
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).contains(text) && d.isShowing()));
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> message(d).contains(text) && d.isShowing()).findFirst().get();
    }

    /** The message of a plain or a custom-layout dialog. */
    public static String message(android.app.Dialog d) {
        StringBuilder text = new StringBuilder();
        // Reads both the platform's message id and the app's own one; a view missing under either
        // id adds nothing.
        for (int id : new int[] {android.R.id.message, R.id.message}) {
            TextView view = d.findViewById(id);
            text.append(view == null ? "" : view.getText());
        }
        return text.toString();
    }

    /** The text of the TextView with the id under v. */
    public static String text(View v, int id) {
        // Throws if no view has that id or if the view is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The first view of the type under v (v itself included) that shows the text, or any text when text is null. */
    public static <V extends View> V find(View v, Class<V> type, String text) {
        // Searches depth-first, parent before children and children in index order. With a
        // non-null text, only a TextView can match.
        if (type.isInstance(v) && (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        // The loop condition checks for ViewGroup on each step, so a leaf view skips the loop and
        // returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V f = find(((ViewGroup) v).getChildAt(i), type, text);
            if (f != null) return f;
        }
        return null;
    }

    /** A finger's tap at the middle of v: it lands on whatever the window shows there. */
    public static void tap(View v) {
        int[] at = new int[2];
        // Window coordinates, which is what the root view's dispatchTouchEvent takes. For example,
        // a view 100 px wide at x 20 is hit at x 70.
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one time and go to the root, so any view drawn over v in that
            // window gets the tap instead.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        idle();
    }

    /** Whether all of v lies in its window, and it has a height. */
    public static boolean wholeOnScreen(View v) {
        Rect r = new Rect();
        // getGlobalVisibleRect is false when nothing of v shows. Only the height is compared, so a
        // view clipped at the side still counts as whole.
        return v.getGlobalVisibleRect(r) && r.height() == v.getHeight();
    }

    /** Whether a view under root shows the text. */
    public static boolean shown(View root, String text) {
        return find(root, TextView.class, text) != null;
    }

    /** The login form the relogin prompt's Close leads to, from a map started without a session. */
    public static ActivityController<Settings_Activity> loginForm(ActivityController<Map_Activity> map) throws InterruptedException {
        // Finds the prompt by the loginDataRequiredOrSessionExpired text, which waits up to 30 s
        // for the map to raise it.
        dialog(map.get().getString(R.string.loginDataRequiredOrSessionExpired)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must make the map finish itself. Only then is the map destroyed and its
        // recorded intent taken as the login form's.
        assertTrue(map.get().isFinishing());
        map.pause().stop().destroy();
        Intent next = shadowOf(map.get()).getNextStartedActivity();
        return Robolectric.buildActivity(Settings_Activity.class, next).setup();
    }

    /** Types login and password and taps log in; returns once the request has been answered. */
    public static void logIn(Settings_Activity form, String login, String pass) throws InterruptedException {
        ((EditText) form.findViewById(R.id.login)).setText(login);
        ((EditText) form.findViewById(R.id.pass)).setText(pass);
        form.findViewById(R.id.loginBtn).performClick();
        // Runs the click's posted work first, so the progress dialog is showing; the latest dialog
        // is taken to be that one.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog progress = ShadowDialog.getLatestDialog(); // "login..."
        // The clock keeps moving while the request thread works; the progress closing marks the
        // answer, within 30 s.
        until(() -> !progress.isShowing());
    }

    /** From the start to a signed-in map: the map the login form starts once the password grant succeeded. */
    public static ActivityController<Map_Activity> signIn(String login, String pass) throws Exception {
        // With no cacheHolder set, map(null) starts without a session, which is what brings up the
        // relogin prompt.
        ActivityController<Settings_Activity> form = loginForm(map(null));
        logIn(form.get(), login, pass);
        assertTrue(form.get().isFinishing());
        form.pause().stop().destroy();
        // The first map is still in maps, so this second map() does not install providers again;
        // it gets the extras the form put in its intent.
        return map(shadowOf(form.get()).getNextStartedActivity());
    }
}
