/*
 * Opens the About screen from the map's drawer and checks what it shows and what it starts. The
 * first test starts the map through SignIn, finds the drawer entry by its label, builds
 * About_Activity from the recorded intent, then clicks the policy link and the licence button. The
 * second test builds the screen alone to check its toolbar button.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.About_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import pl.renrovel.seris_smart_gps.R;

/** Drawer > About shows the version, opens the policy link and shows the licence text from the assets. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionPolicyAndLicences() throws Exception {
        ActivityController<Map_Activity> started = SignIn.map(null);
        Map_Activity map = started.get();
        ViewGroup drawer = map.findViewById(R.id.drawerView);
        View about = null;
        // Walks only the drawer's direct children and keeps the last whose drawerItemText equals
        // the about string; if none matches, about stays null and the click below throws.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView label = drawer.getChildAt(i).findViewById(R.id.drawerItemText);
            if (label != null && map.getString(R.string.about).contentEquals(label.getText())) about = drawer.getChildAt(i);
        }
        about.performClick();
        // Robolectric records started intents instead of launching them; getNextStartedActivity
        // takes the oldest one off that list.
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(About_Activity.class.getName(), opened.getComponent().getClassName());

        About_Activity screen = Robolectric.buildActivity(About_Activity.class, opened).setup().get();
        String version = ((TextView) screen.findViewById(R.id.apkVer)).getText().toString();
        // The text must begin with the localized label, the build's version and a line break; the
        // message argument prints the actual text on failure.
        assertTrue(version, version.startsWith(screen.getString(R.string.version_colon) + " 1.5.3(1)\n"));
        assertEquals(screen.getString(R.string.appBasedOnKT4), ((TextView) screen.findViewById(R.id.about_appInfo)).getText().toString());

        View policy = screen.findViewById(R.id.about_policyLink);
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.about_policy).getVisibility());
        // The click must start an ACTION_VIEW intent carrying the policy address.
        policy.performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.company.example", browser.getDataString());

        screen.findViewById(R.id.aboutLicBtn).performClick();
        // Moves the main looper 100 ms forward, so work the click posted, with a delay or without,
        // has run before the text is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        String licences = ((TextView) screen.findViewById(R.id.about_licenseText)).getText().toString();
        assertTrue(licences, licences.startsWith("Open source licences\n"));
        assertTrue(licences.contains("Glide"));
        // SignIn.server also calls stop before it starts a server, so a later test clears anything
        // a failure here leaves behind.
        SignIn.stop();
    }

    @Test
    public void backFinishesTheAboutScreen() {
        // No intent and no server are needed: the toolbar button finishes this screen by itself.
        About_Activity screen = Robolectric.buildActivity(About_Activity.class).setup().get();
        screen.findViewById(R.id.toolbar_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
