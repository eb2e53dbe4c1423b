package com.renrovel.mobile_terminal_4.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.renrovel.mobile_terminal_4.AppHost;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.services.NotificationListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as StartTest does, storage and notification access granted before, so the gate lets the map up. */
final class MapStart {
    private MapStart() {
    }

    static ActivityController<Map_Activity> start(Intent intent) throws Exception {
        AppHost.installProviders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationListener.class).flattenToString());
        ActivityController<Map_Activity> controller = intent == null
                ? Robolectric.buildActivity(Map_Activity.class) : Robolectric.buildActivity(Map_Activity.class, intent);
        controller.setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loops the main looper, its clock kept with the time passing, until the condition holds (at most about 15 s). */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** The back-end stand-in on its ports; waits while another run on this machine holds the port. */
    static standin.server.BackEndServer server(String json) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return standin.server.BackEndServer.start(json);
            } catch (java.net.BindException e) {
                if (i == 120) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * The back end's data for a signed-in owner "demo" with the given permissions (JSON), one
     * vehicle, its position, a driver and the translations; and the account the app keeps when a
     * sign-in does not save the licence (Map_Activity.cacheHolder, no relogin pending), which the
     * map's start takes up.
     */
    static standin.server.BackEndServer signedIn(String permissions) throws Exception {
        standin.server.BackEndServer server = server("{\"users\":[{\"id\":\"u1\",\"login\":\"demo\",\"password\":\"demo1234\","
                + "\"role\":\"OWNER\",\"ownerId\":\"o1\",\"customerId\":\"c1\",\"permissions\":" + permissions + "}],"
                + "\"vehicles\":[{\"id\":\"v1\",\"registrationNo\":\"WX 1234A\",\"name\":\"Truck 1\",\"classification\":\"TRUCK\"}],"
                + "\"positions\":[{\"vehicleId\":\"v1\",\"x\":21.0122,\"y\":52.2297,\"speed\":54,\"status\":\"DRIVING\","
                + "\"status2\":\"ALIVE\",\"lastUpdate\":1735725600}],\"drivers\":[{\"id\":\"d1\",\"firstName\":\"Jan\",\"active\":true}],"
                + "\"translations\":{\"pl\":{\"messages\":{\"status\":{\"DRIVING\":\"Driving\"}},\"edit-vehicle\":{\"TRUCK\":\"Truck\"},"
                + "\"transportOrder\":{\"order\":\"Order\",\"settings\":{\"defaultSettings\":{\"fuel\":\"Fuel\"}}}}}}");
        app.ui.AccountSettings account = new app.ui.AccountSettings();
        account.login = "demo";
        account.pass = "demo1234";
        account.licenseName = "Demo fleet";
        account.dontSaveLicense = true;
        Map_Activity.cacheHolder = account;
        com.renrovel.mobile_terminal_4.helpers.ServerApi.ServerApiHolder.INSTANCE.reloginInProgress = false; // as the sign-in leaves it
        return server;
    }

    /** Ends a signed-in run: the map closes (its workers stop), the stand-in stops, the account is forgotten. */
    static void end(ActivityController<Map_Activity> map, standin.server.BackEndServer server) {
        try {
            if (map != null) map.pause().stop().destroy();
        } finally {
            server.stop();
            Map_Activity.cacheHolder = null;
        }
    }
}
