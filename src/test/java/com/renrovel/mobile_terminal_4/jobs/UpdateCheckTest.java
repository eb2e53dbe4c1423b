/*
 * Checks that the map's Play Core update request fails with ERROR_PLAY_STORE_NOT_FOUND under
 * Robolectric. That failure must neither start an update flow nor close the map, both at start and
 * after a pause and resume.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import pl.renrovel.seris_smart_gps.R;

/** The map asks Play Core for an update at its start and on each resume; with no Play Store the answer is an error the check leaves alone. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void withoutThePlayStoreTheCheckEndsQuietlyAndTheMapStays() throws Exception {
        ActivityController<Map_Activity> map = SignIn.map(null);
        // Created during setup, before any update answer arrives.
        assertNotNull(map.get().appUpdateActivity);
        // The task completes asynchronously; isSuccessful and getException are only read once
        // isComplete is true.
        SignIn.until(() -> map.get().appUpdateActivity.appUpdateInfoTask.isComplete());
        assertFalse(map.get().appUpdateActivity.appUpdateInfoTask.isSuccessful());
        Exception answer = map.get().appUpdateActivity.appUpdateInfoTask.getException();
        // The cast relies on the failure being an InstallException that carries the error code.
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) answer).getErrorCode());

        map.pause().resume(); // asks again
        SignIn.idle();
        // No update flow was started for a result by the second check.
        assertNull(shadowOf(map.get()).getNextStartedActivityForResult());
        assertTrue(map.get().findViewById(R.id.map).isShown());
        assertFalse(map.get().isFinishing());
        SignIn.stop();
    }
}
