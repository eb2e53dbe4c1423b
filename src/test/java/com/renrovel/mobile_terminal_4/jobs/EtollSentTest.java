/*
 * Tests the e-TOLL and SENT switches on a vehicle's panel and in Options. The sign-in data's sent
 * list is swapped for two records, s1 on v1 with a geolocator and s2 on v2 without, and SENTGEO
 * rights are added. Each test waits until v1's sent record and marker exist, flips a switch with
 * tap, then polls the server's stored record through record until the change lands.
 * SignIn.server.data is the server-side state that the tests both read and edit.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;
import valvirel.Vehicle;

/** A vehicle's e-TOLL and SENT broadcasting switched on its panel and in Options. */
@RunWith(RobolectricTestRunner.class)
public class EtollSentTest {
    /**
     * s1 sends to SENT but not e-TOLL and has geolocator GEO-1. s2 sends to neither and has no
     * geolocator.
     */
    static final String SENT = ("'sent': [{'id': 's1', 'vehicleId': 'v1', 'send2SENT': true, 'send2EToll': false, 'sentId': 'SENT-1', 'etollSentGeoLocatorNumber': 'GEO-1'},"
            + " {'id': 's2', 'vehicleId': 'v2', 'send2SENT': false, 'send2EToll': false}],").replace('\'', '"');

    /**
     * Set by start. Each test gets a fresh instance, so it is never shared between tests.
     */
    Map_Activity map;

    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    void start(String data) throws Exception {
        SignIn.signedIn(data, "anna", "secret");
        map = SignIn.map(null).get();
        // Waits for loaded data, v1 with its sent record, and v1's marker on the map. A marker
        // click before that would open no panel.
        SignIn.until(() -> map.dataReady && Map_Activity.vehiclesById != null && Map_Activity.vehiclesById.get("v1") != null
                && Map_Activity.vehiclesById.get("v1").sent != null && map.googleMap.markers.contains(Map_Activity.vehiclesById.get("v1").marker));
    }

    static String withSentGeo() {
        // The sent entry in DATA must match the searched text exactly; otherwise SENT is not put
        // in.
        return SignIn.DATA.replace("\"permissions\": [", "\"permissions\": [{\"name\": \"MANAGEMENT\", \"entries\": [{\"name\": \"SENTGEO\", \"allowed\": true}]},")
                .replace("\"sent\": [{\"id\": \"s1\", \"vehicleId\": \"v1\", \"send2SENT\": true, \"sentId\": \"SENT-1\"}],", SENT);
    }

    /** A tap on a switch: pressed while it flips. */
    static void tap(CompoundButton s) {
        // The press state brackets the click, so it looks like a finger tap to any listener that
        // reads isPressed.
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    static JsonObject record(String id) {
        // Linear search of the server's sent array by id. It returns null once the record is gone,
        // so callers that read fields from it would then throw.
        for (com.google.gson.JsonElement e : SignIn.server.data.getAsJsonArray("sent")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void thePanelsSwitchesTurnBroadcastingOnAndOff() throws Exception {
        start(withSentGeo());
        Vehicle truck = Map_Activity.vehiclesById.get("v1");
        // The marker click listener is called directly, as a tap on the marker would.
        map.googleMap.onMarkerClickListener.onMarkerClick(truck.marker);
        SignIn.idle();
        CompoundButton etoll = map.findViewById(R.id.etoll_switch), sent = map.findViewById(R.id.sent_switch);
        // The switches are filled from the record after the panel opens, so the test waits for
        // SENT to show on.
        SignIn.until(sent::isChecked);
        assertTrue(etoll.isEnabled());
        assertFalse(etoll.isChecked());
        assertTrue(sent.isChecked());
        tap(etoll);
        // The server changes after the switch does, so its record is polled.
        SignIn.until(() -> record("s1").get("send2EToll").getAsBoolean());
        SignIn.until(() -> snackbar(map).equals(map.getString(R.string.vehicleBroadcastsToEToll)));
        tap(sent);
        SignIn.until(() -> !record("s1").get("send2SENT").getAsBoolean());
        // Turning SENT off keeps e-TOLL and the geolocator number as they were.
        assertTrue(record("s1").get("send2EToll").getAsBoolean());
        assertEquals("GEO-1", record("s1").get("etollSentGeoLocatorNumber").getAsString());
    }

    @Test
    public void optionsListVehiclesWithAGeolocatorAndSwitchThem() throws Exception {
        start(withSentGeo());
        map.findViewById(R.id.bottomSettingsButton).performClick();
        // The settings button starts Options, which is built from that intent.
        Intent options = shadowOf(map).getNextStartedActivity();
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class, options).setup().get();
        ViewGroup rows = settings.findViewById(R.id.settingsView);
        View sentRow = null;
        // Keeps the row whose label starts with "SENT"; if several match, the last one wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.drawerItemText)).getText().toString().startsWith("SENT")) sentRow = rows.getChildAt(i);
        }
        sentRow.performClick();
        SignIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, null) != null);
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, null);
        // Lets the list lay out its rows before they are read.
        SignIn.idle();
        assertEquals(1, list.getAdapter().getItemCount()); // the van has no geolocator
        View row = list.getChildAt(0);
        assertEquals("Truck 1", ((TextView) row.findViewById(R.id.etoll_main_txt)).getText().toString());
        assertEquals("WX 1234A", ((TextView) row.findViewById(R.id.etoll_detail_txt)).getText().toString());
        CompoundButton sw = row.findViewById(R.id.etoll_switch);
        assertTrue(sw.isChecked());
        tap(sw);
        SignIn.until(() -> !record("s1").get("send2SENT").getAsBoolean());
        // The local vehicle state follows the server, not only the switch.
        SignIn.until(() -> !Map_Activity.vehiclesById.get("v1").sent.getSend2SENT());
    }

    @Test
    public void aRefusedSwitchFlipsBack() throws Exception {
        start(withSentGeo());
        map.googleMap.onMarkerClickListener.onMarkerClick(Map_Activity.vehiclesById.get("v1").marker);
        SignIn.idle();
        // With s1 gone, the server rejects the change.
        SignIn.server.data.getAsJsonArray("sent").remove(record("s1")); // gone from the server meanwhile
        CompoundButton etoll = map.findViewById(R.id.etoll_switch);
        tap(etoll);
        // The switch flips at once, before the server has answered.
        assertTrue(etoll.isChecked());
        SignIn.dialog(map.getString(R.string.errorSetOptionForVehicle));
        // After the error dialog the switch returns to off.
        assertFalse(etoll.isChecked());
    }

    @Test
    public void withoutTheRightNothingIsOffered() throws Exception {
        start(SignIn.DATA.replace("\"sent\": [{\"id\": \"s1\", \"vehicleId\": \"v1\", \"send2SENT\": true, \"sentId\": \"SENT-1\"}],", SENT));
        // Without SENTGEO the switch ends up disabled once the data arrives.
        SignIn.until(() -> !map.findViewById(R.id.etoll_switch).isEnabled());
        assertEquals(map.getString(R.string.noPermissionsToeTOLLSENT), ((TextView) map.findViewById(R.id.lbBroadcastTo)).getText().toString());
        map.findViewById(R.id.bottomSettingsButton).performClick();
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        assertEquals(4, ((ViewGroup) settings.findViewById(R.id.settingsView)).getChildCount()); // no e-TOLL and SENT rows
    }

    /** The text of the snackbar the map shows, or "". */
    static String snackbar(android.app.Activity screen) {
        // Empty until a snackbar has been shown.
        TextView text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }
}
