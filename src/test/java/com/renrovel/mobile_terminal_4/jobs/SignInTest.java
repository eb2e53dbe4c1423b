/*
 * Drives sign-in end to end against a BackEndServer seeded with SignIn.DATA, or with a variant
 * made by string replacement. Afterwards it inspects what the map, the session, the license store,
 * shared preferences and the server's recorded data hold. Each variant changes one thing, such as
 * the role, the allowed flags, a zone list or a refused registration, to reach a different branch.
 * Waiting goes through SignIn.until because loading runs off the test thread, and stop tears the
 * session down after every test.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.ui.Installation;
import app.ui.Session;
import app.ui.TerminalMessage;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;
import valvirel.LicenseStore;
import valvirel.Vehicle;

/** Sign in through the login form; the map then loads the account's fleet. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void signingInKeepsTheTokensAndLoadsTheFleet() throws Exception {
        // The zones array is inserted just before the translations key, giving the account one
        // zone so a regions file can be written later.
        SignIn.server(SignIn.DATA.replace("\"translations\"", "\"zones\": [{\"id\": \"z1\"}], \"translations\""));
        // Set before the map is created, so the map starts with regions on.
        RuntimeEnvironment.getApplication().getSharedPreferences("routeAnimation_map_cfg", 0).edit().putInt("map_regions", 1).commit(); // regions shown
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        // Two markers plus a driver on the first vehicle mean the vehicle, position and driver
        // requests have all been answered.
        SignIn.until(() -> map.googleMap.markers.size() == 2 && Map_Activity.vehicles.get(0).driver1 != null);

        // The store is a JSON array of accounts, and the signed-in one is entry 0.
        JSONObject saved = new JSONArray(new String(Files.readAllBytes(new File(LicenseStore.storePath).toPath()))).getJSONObject(0);
        // One TerminalMessage built with 11 reads every stored field. The login is one
        // decodePayload deep, the password hash three, and the refresh token one.
        TerminalMessage cipher = new TerminalMessage(11);
        assertEquals("anna", cipher.decodePayload(saved.getString("login")));
        assertEquals("secret", cipher.decodePayload(cipher.decodePayload(cipher.decodePayload(saved.getString("hash")))));
        assertTrue(cipher.decodePayload(saved.getString("refreshToken")).length() > 0);
        assertTrue(Session.accountSettings.accessToken.length() > 0); // handed to the map

        assertEquals("anna", ((TextView) map.findViewById(R.id.drawerLoggedName)).getText().toString()); // whoami
        assertNotNull(Session.accountSettings.accountLicenseInfo); // whoweare
        assertTrue(Map_Activity.accounts.containsKey("a1") && Map_Activity.loggedInAccounts.contains("a1")); // accounts, logged
        assertEquals("Driving", map.accountMap.get("messages_status").get("DRIVING")); // translations
        Vehicle truck = Map_Activity.vehicles.get(0);
        assertEquals("Truck 1", truck.name); // mobile/vehicles
        assertEquals(52.23, truck.marker.position.latitude, 1e-6); // mobile/rtvehicles
        assertEquals("Jan", truck.driver1.firstName); // mobile/rtdrivers
        assertEquals("s1", truck.sent.getId()); // sent
        SignIn.until(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "regions.json").exists()); // region

        // the device's push token, as the Play services app issued it, registered with the back end
        SignIn.until(() -> SignIn.server.data.has("registrations"));
        // The server appends each registration it receives to a registrations array; entry 0 is
        // the one from this sign-in.
        JsonObject registration = SignIn.server.data.getAsJsonArray("registrations").get(0).getAsJsonObject();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), registration.get("token").getAsString());
        assertEquals(Installation.installId, registration.get("deviceId").getAsString());
        assertEquals("anna", registration.get("login").getAsString());
    }

    @Test
    public void theTokenIsNotRegisteredAgainWhileItsHashIsKeptAndARefusedRegistrationDropsTheHash() throws Exception {
        // On the first start there is no tokenHash, so the push token is registered and its hash
        // is then stored in common_cfg.
        SignIn.signedIn(SignIn.DATA, "anna", "secret");
        SignIn.map(null);
        SharedPreferences cfg = RuntimeEnvironment.getApplication().getSharedPreferences("common_cfg", 0);
        SignIn.until(() -> cfg.contains("tokenHash"));

        // A fresh server with the same data acts as a restart. Its data starts without
        // registrations, so any new registration would show up in it.
        BackEndServer again = SignIn.signedIn(SignIn.DATA, "anna", "secret"); // the app started again
        SignIn.map(null);
        SignIn.until(() -> again.requests.contains("GET /api/mobile/events")); // past the token request
        // Gives a registration request time to arrive. With the stored hash still matching, none
        // must.
        SignIn.pass(1000);
        assertFalse(again.data.has("registrations"));

        BackEndServer refusing = SignIn.signedIn(SignIn.DATA.replace("\"translations\"", "\"registrationRefused\": 503, \"translations\""), "anna", "secret");
        // Replacing the hash with one that cannot match the current token makes the app register
        // again, this time against a server that answers 503.
        cfg.edit().putString("tokenHash", "an earlier token's").commit();
        SignIn.map(null);
        SignIn.until(() -> refusing.requests.stream().anyMatch(r -> r.startsWith("GET /api/firebase/registration")));
        // The refused answer must remove the hash, which leaves the app in the same state as the
        // first start above.
        SignIn.until(() -> !cfg.contains("tokenHash"));
    }

    @Test
    public void aWrongPasswordShowsTheAppsMessageAndClearsThePassword() throws Exception {
        SignIn.server(SignIn.DATA);
        ActivityController<Settings_Activity> form = SignIn.loginForm(SignIn.map(null));
        SignIn.logIn(form.get(), "anna", "wrong");
        // SignIn.dialog finds the shown dialog with this message; wrongCredentials is the app's
        // own string resource.
        SignIn.dialog(form.get().getString(R.string.wrongCredentials));
        assertFalse(form.get().isFinishing());
        // Only the password field is emptied, and the form stays open for another try.
        assertEquals("", ((EditText) form.get().findViewById(R.id.pass)).getText().toString());
    }

    @Test
    public void anEmptyLoginOrPasswordIsRequired() throws Exception {
        SignIn.server(SignIn.DATA);
        Settings_Activity form = SignIn.loginForm(SignIn.map(null)).get();
        EditText login = form.findViewById(R.id.login), pass = form.findViewById(R.id.pass);
        pass.setText("secret");
        // With only the password filled in, the error lands on the login field.
        form.findViewById(R.id.loginBtn).performClick();
        assertEquals(form.getString(R.string.fieldRequired), login.getError().toString());
        login.setText("anna");
        pass.setText("");
        form.findViewById(R.id.loginBtn).performClick();
        assertEquals(form.getString(R.string.fieldRequired), pass.getError().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the relogin prompt, no login attempt
    }

    @Test
    public void aDriverIsSentBackToTheLoginForm() throws Exception {
        // Only the role changes, from OWNER to DRIVER, so the credentials still match.
        SignIn.server(SignIn.DATA.replace("\"OWNER\"", "\"DRIVER\""));
        ActivityController<Map_Activity> map = SignIn.signIn("anna", "secret");
        SignIn.dialog(map.get().getString(R.string.noPermissionsToLogin)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, letting the map finish and start
        // the form.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.get().isFinishing());
        Intent next = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(Settings_Activity.class.getName(), next.getComponent().getClassName());
        // The flag travels inside the BUNDLE_MSG__MESSAGE bundle, not as a top-level extra.
        assertTrue(next.getBundleExtra("BUNDLE_MSG__MESSAGE").getBoolean("RELOGIN_REQUIRED"));
    }

    @Test
    public void anAccountWithoutTheMobileTerminalRightClosesTheApp() throws Exception {
        // Every allowed flag in DATA becomes false, the mobile terminal right included.
        SignIn.server(SignIn.DATA.replace("\"allowed\": true", "\"allowed\": false"));
        ActivityController<Map_Activity> map = SignIn.signIn("anna", "secret");
        SignIn.dialog(map.get().getString(R.string.noPermissionsToRunApplication)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.get().isFinishing());
        // Unlike the driver case, no login form follows.
        assertNull(shadowOf(map.get()).getNextStartedActivity());
        assertTrue(Map_Activity.vehicles.isEmpty()); // the fleet is not loaded
    }
}
