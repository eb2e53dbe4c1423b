/*
 * Walks the map's first start through its permission gate. First comes the storage request with
 * code 2, then the notification listener settings screen, started for a result. Only after both
 * answers does the map fragment appear. The test answers each step itself: it grants the
 * permission on the shadow application, and it writes the enabled-listener setting before
 * returning RESULT_OK.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import com.renrovel.mobile_terminal_4.AppHost;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.services.NotificationListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The app starts, the permission gate asks for storage and notification access, then the map shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    ActivityController<Map_Activity> controller;

    @After
    public void end() throws Exception {
        SignIn.end(controller); // its worker would act on the next test's session
    }

    @Test
    public void permissionGateAsksThenTheMapShows() throws Exception {
        AppHost.installProviders();
        controller = Robolectric.buildActivity(Map_Activity.class).setup();
        Map_Activity map = controller.get();
        ShadowActivity screen = shadowOf(map);

        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Clears the permission screen's start, so the next started-for-result entry read below is
        // the settings screen.
        screen.clearNextStartedActivities(); // the platform's permission screen, answered below

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow does not answer on its own. The result is delivered by hand after the grant,
        // so the platform state and the delivered result agree.
        map.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent settings = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        // The secure setting lists enabled listeners as flattened component names. The test
        // expects the map to find NotificationListener there when the result arrives.
        Settings.Secure.putString(map.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(map, NotificationListener.class).flattenToString());
        screen.receiveResult(settings, Activity.RESULT_OK, null);
        // Idling lets the work posted on the result run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map.getSupportFragmentManager().findFragmentById(pl.renrovel.seris_smart_gps.R.id.map));
        assertTrue(map.findViewById(pl.renrovel.seris_smart_gps.R.id.map).isShown());
    }
}
