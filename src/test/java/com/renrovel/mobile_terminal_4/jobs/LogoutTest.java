/*
 * Signs in through the test server, opens the options screen from the map's bottom button and taps
 * the last entry of the logged-in view. The test then checks every result of logging out: the
 * login fragment appears in the container, the success snackbar shows, login and password are
 * empty and the toolbar button is hidden. The local tokens are emptied, the user's id disappears
 * from the server's logged list and the accountIdLogged preference is removed.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ui.PrefsProvider;
import app.ui.Session;
import com.google.gson.JsonPrimitive;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import pl.renrovel.seris_smart_gps.R;
import valvirel.LoginActivity;

/** Options > Log out ends the server session and shows the empty login form. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @After
    public void stop() throws Exception {
        // Runs after the test even when it fails.
        SignIn.stop();
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLoginForm() throws Exception {
        // The data is edited so that the server also lists u1 as logged in, which the logout then
        // has to remove.
        SignIn.server(SignIn.DATA.replace("\"logged\": [\"a1\"]", "\"logged\": [\"a1\", \"u1\"]"));
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        // Waits for the map's data before touching its buttons.
        SignIn.until(() -> map.dataReady);
        map.findViewById(R.id.bottomSettingsButton).performClick();
        // The runner records the options intent without starting it, so the activity is built from
        // that intent below.
        Intent options = shadowOf(map).getNextStartedActivity();
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class, options).setup().get();

        ViewGroup logged = settings.findViewById(R.id.loggedView);
        logged.getChildAt(logged.getChildCount() - 1).performClick(); // Log out, under the user's name
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen is a fragment placed in containerView of the same activity, not a new
        // activity.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof LoginActivity);
        // a snackbar another screen left up is first dismissed, so the message can come a little later
        SignIn.until(() -> shown(settings.getWindow().getDecorView(), settings.getString(R.string.successfullyLoggedOut)));
        assertEquals("", ((TextView) settings.findViewById(R.id.login)).getText().toString());
        assertEquals("", ((TextView) settings.findViewById(R.id.pass)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.toolbar_button).getVisibility());
        // Both tokens are emptied locally right away, while the server side of the logout is
        // checked separately below by polling.
        assertTrue(Session.accountSettings.accessToken.isEmpty() && Session.accountSettings.refreshToken.isEmpty());
        SignIn.until(() -> !SignIn.server.data.getAsJsonArray("logged").contains(new JsonPrimitive("u1"))); // POST /api/logout
        // The preference key is removed, not merely set to an empty value.
        assertFalse(PrefsProvider.getPreferences(settings).contains("accountIdLogged"));
    }

}
