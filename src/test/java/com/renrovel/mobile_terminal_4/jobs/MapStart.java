package com.renrovel.mobile_terminal_4.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import com.renrovel.mobile_terminal_4.AppHost;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.services.NotificationListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as StartTest does: storage and notification access granted through the gate, the map up. */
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

    /** Loops the main looper until the condition holds (at most about 5 s). */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** The back-end stand-in on the API port; waits while another run on this machine holds the port. */
    static standin.server.BackEndServer server(String json) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return standin.server.BackEndServer.start(json, 8780);
            } catch (java.net.BindException e) {
                if (i == 120) throw e;
                Thread.sleep(1000);
            }
        }
    }
}
