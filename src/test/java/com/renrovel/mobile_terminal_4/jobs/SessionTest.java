/*
 * Tests what the map does when the access token it starts with has already expired.
 * signInWithExpiringToken signs in through the login form against a back end that issues
 * one-second tokens, waits long enough for the token to lapse and returns the map intent the form
 * started. Each test changes the back end's data before starting the map with that intent: longer
 * tokens, so the refresh succeeds and the request is retried; a restarted server with a new
 * password, which leads to the relogin prompt; or a blocked user. loginForm then checks that the
 * map finishes and reads the login form's arguments.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import app.ui.Session;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;

/**
 * The access token the map starts with has expired (the stand-in gave it one second). The
 * licence is not saved, so the session keeps the account, and with it what a refresh needs.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestRetried() throws Exception {
        Intent start = signInWithExpiringToken();
        // Tokens issued from now on last an hour, so the refreshed token cannot expire again
        // during the test.
        SignIn.server.data.addProperty("tokenSeconds", 3600);
        Map_Activity map = SignIn.map(start).get();
        // Both vehicles and both markers appearing shows the retried request went through after
        // the refresh.
        SignIn.until(() -> Map_Activity.vehicles.size() == 2 && map.googleMap.markers.size() == 2);
        assertNotEquals(start.getBundleExtra("BUNDLE_MSG__MESSAGE").getString("PARAM_VALUE__ACCESS_TOKEN"), Session.accountSettings.accessToken);
    }

    @Test
    public void aRefusedRefreshLeadsToTheReloginPromptAndTheLoginForm() throws Exception {
        Intent start = signInWithExpiringToken();
        JsonObject data = SignIn.server.data;
        // The new server starts from the same data but with a changed password, so the refresh
        // with the stored credentials is refused.
        SignIn.server.stop(); // the back end forgets its sessions, and the password has changed
        data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed");
        SignIn.server = BackEndServer.start(data.toString());
        ActivityController<Map_Activity> map = SignIn.map(start);
        SignIn.dialog(map.get().getString(R.string.wrongCredentials)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(loginForm(map).getBoolean("RELOGIN_REQUIRED"));
    }

    @Test
    public void aBlockedAccountIsSentBackToTheLoginForm() throws Exception {
        Intent start = signInWithExpiringToken();
        SignIn.server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("blocked", true);
        ActivityController<Map_Activity> map = SignIn.map(start);
        // On the blocked-account dialog the negative button leads back to the login form.
        SignIn.dialog(map.get().getString(R.string.blockedAccessText)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Bundle form = loginForm(map);
        assertTrue(form.getBoolean("RELOGIN_REQUIRED") && form.getBoolean("FORCE_LOGOUT"));
    }

    /** Signs in with "save licence" unticked; returns the intent of the map, once its token has expired. */
    static Intent signInWithExpiringToken() throws Exception {
        // Inserts tokenSeconds: 1 ahead of the users key at the start of SignIn.DATA.
        SignIn.server(SignIn.DATA.replace("{\"users\"", "{\"tokenSeconds\": 1, \"users\""));
        ActivityController<Settings_Activity> form = SignIn.loginForm(SignIn.map(null));
        // Clicking toggles the checkbox, so the licence is not saved.
        form.get().findViewById(R.id.saveLicenseCheckBox).performClick();
        SignIn.logIn(form.get(), "anna", "secret");
        form.pause().stop().destroy();
        // 2.1 s is longer than the one-second token lifetime, so the token has certainly expired
        // when the map starts.
        Thread.sleep(2100);
        return shadowOf(form.get()).getNextStartedActivity();
    }

    /** The map closes and opens the login form; returns the form's arguments. */
    static Bundle loginForm(ActivityController<Map_Activity> map) {
        // Running the main looper lets the map finish and start the form before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.get().isFinishing());
        Intent next = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(Settings_Activity.class.getName(), next.getComponent().getClassName());
        return next.getBundleExtra("BUNDLE_MSG__MESSAGE");
    }
}
