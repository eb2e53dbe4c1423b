/*
 * main starts BackEndServer on the sample file, prints the sign-in values of its first user, runs
 * Session through JUnitCore and exits with 0 only if that run passed. Session installs providers
 * through AppHost, starts the launcher activity if its class exists, then idles the main looper in
 * 250 ms steps.
 */
package com.renrovel.mobile_terminal_4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import standin.server.BackEndServer;

/**
 * Starts the app outside a test run: {@code mvn -q test-compile exec:exec@app [-Dapp.seconds=N]}.
 * A plain main that starts the back-end stand-in on its sample data (the pom's exec@app passes the
 * hosts file and trust store that lead the app to it), then hands one Robolectric-run class to
 * JUnitCore; that class starts the Application and the manifest's launcher activity, with Android's
 * log on the console, and keeps the main looper running in step with wall-clock time for
 * -Dapp.seconds.
 */
public final class RunApp {
    public static void main(String[] args) throws Exception {
        BackEndServer server = BackEndServer.start(new File("stubs/standin/server/sample.json"));
        // The first entry of the users array. The printout reads its licenseName, login and
        // password keys, so the file needs at least one user with all three.
        com.google.gson.JsonObject user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        System.out.println("[RunApp] back-end stand-in on 127.0.0.1, ports 8780 8880 443 (stubs/standin/server/sample.json); sign in with licence \""
                + user.get("licenseName").getAsString() + "\", login \"" + user.get("login").getAsString() + "\", password \"" + user.get("password").getAsString() + "\"");
        // runClasses runs Session under RobolectricTestRunner, which builds the sandboxed
        // Application that main never touches directly.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // System.exit ends the process at once with BackEndServer still open, since main never
        // calls stop; any failure gives exit code 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out; // android.util.Log goes to the console
            Application app = RuntimeEnvironment.getApplication();
            // Providers go first, as a real process creates them before any activity starts.
            AppHost.installProviders();
            System.out.println("[RunApp] started " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class named by the manifest's launcher entry. It is loaded by name, so the build
            // does not have to contain it.
            String launcher = launch.getComponent().getClassName();
            try {
                // setup() takes the activity through create, start, postCreate, resume and visible
                // before returning.
                Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup();
                System.out.println("[RunApp] started " + launcher);
            } catch (ClassNotFoundException e) {
                System.out.println("[RunApp] " + launcher + " is not in the build yet: the Application runs alone");
            }
            // With app.seconds unset, the end time is now, but the do-while still idles once. For
            // example, app.seconds=3 gives about twelve rounds of 250 ms.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 0L);
            do {
                // Moves the paused main looper's clock by 250 ms and runs whatever falls due; the
                // sleep then gives real time and the app's threads the same 250 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // app time follows wall time
                Thread.sleep(250);
            } while (System.currentTimeMillis() < end);
        }
    }
}
