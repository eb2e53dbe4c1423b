/*
 * Walks one signed-in session through the Options screen and checks that each setting changed
 * there is stored and reaches the running map. The test signs in with two messages from one sender
 * and opens Options from the map's bottom bar. It visits the map track, vehicle list filter,
 * communication and account rows in turn, opening each page through row and leaving it through
 * back. Values are checked three ways: in shared preferences, in the objects the map reads, and by
 * opening Options a second time and finding the controls restored. The helpers idle the main
 * looper after each click, so page changes are done before the next lookup.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import app.ui.PrefsProvider;
import app.ui.SettingsHolder;
import app.ui.TrackSettingsFragment;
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

/** Options, its account, map tracks, vehicle list filter and communication screens; what is set is kept and used. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Options are always launched from this map, so changes can be checked on it.
     */
    Map_Activity map;

    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    Settings_Activity options() throws Exception {
        map.findViewById(R.id.bottomSettingsButton).performClick();
        // Builds the activity from the intent the settings button started, since Robolectric
        // records starts but does not launch them.
        return Robolectric.buildActivity(Settings_Activity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    /** Taps the Options row labelled with the string. */
    static void row(Settings_Activity options, int label) {
        ViewGroup rows = options.findViewById(R.id.settingsView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Compares each row's label with the string resource; every matching row is clicked,
            // not only the first.
            if (options.getString(label).contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.drawerItemText)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Runs queued work so the opened page can be found right away.
        SignIn.idle();
    }

    /** The back button of the toolbar, pressed. */
    static void back(Settings_Activity options) {
        // From a page, back returns to the row list; from the row list it finishes the activity,
        // as the two presses later show.
        options.onBackPressed();
        SignIn.idle();
    }

    static void tap(CompoundButton s) {
        // Pressed is set around the click so it looks like a user's tap to any listener that
        // checks isPressed.
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    @Test
    public void optionsKeepWhatIsSetAndTheMapUsesIt() throws Exception {
        // Inserts two messages from a1 to u1 ahead of logged in the sign-in data, one of type
        // status and one text; the single quotes are then swapped for double quotes to make valid
        // JSON.
        SignIn.signedIn(SignIn.DATA.replace("\"logged\":", ("'messages': [{'id': 'm1', 'senderId': 'a1', 'recipientId': 'u1', 'type': 'status', 'time': 1735725000},"
                + " {'id': 'm2', 'senderId': 'a1', 'recipientId': 'u1', 'type': 'text', 'time': 1735725100}], 'logged':").replace('\'', '"')), "anna", "secret");
        map = SignIn.map(null).get();
        // Waits until the map counts both of a1's messages.
        SignIn.until(() -> map.dataReady && Map_Activity.cachedIndexes != null && Integer.valueOf(2).equals(Map_Activity.cachedIndexes.get("a1")));
        Settings_Activity options = options();
        // The list holds four rows, matching the four pages visited below.
        assertEquals(4, ((ViewGroup) options.findViewById(R.id.settingsView)).getChildCount());
        assertEquals("anna", text(options.getWindow().getDecorView(), R.id.loggedUserName));

        row(options, R.string.map);
        assertTrue(options.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TrackSettingsFragment);
        SeekBar length = options.findViewById(R.id.trackLengthSeek);
        // Progress 47 shows 24h 00m, so the label is progress plus one half-hours: 48 × 30 min =
        // 24 h.
        assertEquals(47, length.getProgress());
        assertEquals("24h 00m", text(options.getWindow().getDecorView(), R.id.trackLengthTxt));
        // Each left key press lowers progress by one, as 47 falling to 45 after two presses shows.
        length.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("23h 30m", text(options.getWindow().getDecorView(), R.id.trackLengthTxt)); // 47 half hours
        length.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(45, length.getProgress());
        assertEquals("23h 00m", text(options.getWindow().getDecorView(), R.id.trackLengthTxt)); // 46 half hours
        SeekBar thickness = options.findViewById(R.id.trackThicknessSeek);
        thickness.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The thickness label shows the progress itself; one step right ends at 8.
        assertEquals("8", text(options.getWindow().getDecorView(), R.id.trackThicknessTxt));
        back(options);
        // Leaving the page stores the raw progress, 45, not the hours shown.
        assertEquals(45, PrefsProvider.getDefaultPrefs(options).getInt("map_trackLength", 0));
        assertEquals(8, PrefsProvider.getDefaultPrefs(options).getInt("map_trackThickness", 0));
        // Progress 45 plus one gives 46 half-hours, the 23 hours the comment names.
        assertEquals(45, SettingsHolder.trackSettings.trackLength); // the map's tracks: 23 hours back

        row(options, R.string.vehicleListFilter);
        CompoundButton groups = options.findViewById(R.id.vehicleIconsGroup), tags = options.findViewById(R.id.vehicleTagsMarkers);
        // Tags go on first, then groups; turning groups on turns tags off.
        tap(tags);
        tap(groups); // one of the two at a time
        assertFalse(tags.isChecked());
        back(options);
        // The filter lives in its own preferences file, not the default one.
        assertTrue(options.getSharedPreferences("vehicleListFilters_cfg", Context.MODE_PRIVATE).getBoolean("vehicleIconsGroup", false));
        assertTrue(map.displaySettings.vehicleIconsGroup);
        assertFalse(map.displaySettings.vehicleTagsMarkers);

        row(options, R.string.communication);
        CompoundButton driverStatuses = options.findViewById(R.id.showDriverStatuses);
        // Driver statuses start switched on, so one tap turns them off.
        assertTrue(driverStatuses.isChecked());
        tap(driverStatuses);
        back(options);
        // With statuses hidden, the status-type message stops counting and a1's count falls from 2
        // to 1.
        SignIn.until(() -> Integer.valueOf(1).equals(Map_Activity.cachedIndexes.get("a1"))); // the driver's status no longer counts as unread

        row(options, R.string.accountAndLogin);
        // The account row puts LoginActivity into the same container as a fragment.
        assertTrue(options.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof LoginActivity);
        assertEquals("anna", text(options.getWindow().getDecorView(), R.id.login));
        back(options);
        // The first back leaves the account page and the second leaves Options itself.
        back(options);
        assertTrue(options.isFinishing());

        // A second Options, launched anew from the map, must restore every value from storage.
        Settings_Activity again = options();
        row(again, R.string.map);
        assertEquals(45, ((SeekBar) again.findViewById(R.id.trackLengthSeek)).getProgress());
        back(again);
        row(again, R.string.vehicleListFilter);
        assertTrue(((CompoundButton) again.findViewById(R.id.vehicleIconsGroup)).isChecked());
        back(again);
        row(again, R.string.communication);
        assertFalse(((CompoundButton) again.findViewById(R.id.showDriverStatuses)).isChecked());
        // Order statuses were never touched and stay on.
        assertTrue(((CompoundButton) again.findViewById(R.id.showOrdersStatuses)).isChecked());
    }
}
