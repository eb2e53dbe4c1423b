/*
 * Checks that both ways of leaving the map, Back and the drawer's close item, ask the close
 * question first. Cancel leaves the map running, and Yes finishes it.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pl.renrovel.seris_smart_gps.R;

/** Back on the map, or the drawer's "Close application", asks first; Yes closes the app. */
@RunWith(RobolectricTestRunner.class)
public class CloseTest {
    /**
     * JUnit runs this after every test, failed ones included, so the next test starts its own
     * sign-in from scratch.
     */
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void closingAsksFirstAndYesEndsTheMap() throws Exception {
        SignIn.server(SignIn.DATA);
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        // Back is pressed only once the map's data has loaded, so the question comes from a fully
        // started map.
        SignIn.until(() -> map.dataReady);

        map.onBackPressed();
        answer(map, AlertDialog.BUTTON_NEGATIVE); // Cancel
        // Cancel must leave the same map open, because the drawer path is tried next on it.
        assertFalse(map.isFinishing());

        ViewGroup drawer = map.findViewById(R.id.drawerView);
        // The drawer item carries its label's string resource id as its tag, and that tag is how
        // it is found here.
        View close = drawer.findViewWithTag(R.string.closeApplication);
        close.performClick();
        answer(map, AlertDialog.BUTTON_POSITIVE); // Yes
        assertTrue(map.isFinishing());
    }

    /**
     * Taps the given button on the close-question dialog, then drains the main looper so work
     * posted by the click runs before the dismissal is checked.
     */
    static void answer(Map_Activity map, int button) throws InterruptedException {
        AlertDialog dialog = SignIn.dialog(map.getString(R.string.closeApplication_questionMark));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
