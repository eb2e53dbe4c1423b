/*
 * Covers what the map offers on a long press, such as notes, copying an address or coordinates,
 * navigation and switching off the siren, along with direct navigation and calling from a
 * vehicle's panel. Each test signs in on a variant of SignIn.DATA, waits until every vehicle has a
 * marker, then drives the map through its test GoogleMap. Popup menus are found among the window
 * manager's root views, and rows are picked by their exact text. Direct navigation is fed
 * simulated GPS fixes and rotation vector events, and results are read back from views, markers,
 * polylines, the clipboard, started intents and the server's stored data.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.find;
import static com.renrovel.mobile_terminal_4.SignIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import pl.renrovel.seris_smart_gps.R;

/** The map's long-press menu, direct navigation, the sirens, calling the driver. */
@RunWith(RobolectricTestRunner.class)
public class MapMenuTest {
    /** SignIn.DATA with a siren line on the truck, the owner's siren right, and the driver's phone. */
    static final String DATA = SignIn.DATA
            .replace("\"classification\": \"TRUCK\"}", "\"classification\": \"TRUCK\", \"lines\": [{\"description\": \"Syrena\"}]}")
            .replace("\"allowed\": true}]}]", "\"allowed\": true}]}, {\"name\": \"MANAGEMENT\", \"entries\": [{\"name\": \"SIRENSETTINGS\", \"allowed\": true}]}]")
            .replace("\"lastName\": \"Kowalski\"}", "\"lastName\": \"Kowalski\", \"phoneNo\": \"+48600100200\"}");
    /**
     * TRUCK is used as the position of vehicle v1; the two-vehicle siren test moves the van right
     * next to it. FIELD is the plain point used for notes, copying and navigation.
     */
    static final LatLng TRUCK = new LatLng(52.23, 21.01);
    static final LatLng FIELD = new LatLng(52.1, 21.2);

    @After
    public void stop() throws Exception {
        // Runs after every test, even a failing one.
        SignIn.stop();
    }

    // ---- the long-press menu

    @Test
    public void addNoteHereSendsItAndDrawsItsMarker() throws Exception {
        // Written before the map starts. The next test shows that without this preference, notes
        // stay hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("routeAnimation_map_cfg", Context.MODE_PRIVATE)
                .edit().putInt("map_notes", 1).commit(); // notes shown on the map
        Map_Activity map = start(DATA);
        // Chooses the note item from the long-press menu at FIELD. The note dialog is then the
        // latest dialog.
        pick(menu(map, FIELD), map.getString(R.string.addNoteOnMap));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.customAlert_editText)).setText("Gate 3, ring twice");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the server's reply has become one local note with a marker.
        SignIn.until(() -> map.notes != null && map.notes.size() == 1);
        JsonObject sent = SignIn.server.data.getAsJsonArray("notes").get(0).getAsJsonObject();
        assertEquals("Gate 3, ring twice", sent.get("content").getAsString());
        // The server stores a position as x = longitude and y = latitude, so FIELD (52.1, 21.2)
        // becomes x 21.2 and y 52.1.
        assertEquals(21.2, sent.getAsJsonObject("position").get("x").getAsDouble(), 0);
        assertEquals(52.1, sent.getAsJsonObject("position").get("y").getAsDouble(), 0);
        // The local note carries the id that the server assigned.
        assertEquals(sent.get("id").getAsString(), map.notes.get(0).id);
        assertEquals(52.1, map.notes.get(0).marker.getPosition().latitude, 0);
    }

    @Test
    public void noteAddedWhileNotesAreHiddenIsKeptAndTheUserToldHowToSeeIt() throws Exception {
        // With notes hidden, the note is still sent to the server and a dialog explains how to
        // show notes. The map's notes list stays null rather than empty.
        Map_Activity map = start(DATA);
        pick(menu(map, FIELD), map.getString(R.string.addNoteOnMap));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.customAlert_editText)).setText("Parking");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.dialog(map.getString(R.string.toSeeOnTheMapEnableNotes));
        assertEquals("Parking", SignIn.server.data.getAsJsonArray("notes").get(0).getAsJsonObject().get("content").getAsString());
        assertNull(map.notes);
    }

    @Test
    @Config(shadows = OneAddress.class)
    public void copyAddress() throws Exception {
        // OneAddress replaces the Geocoder for this test only, so every point resolves to the same
        // address.
        Map_Activity map = start(DATA);
        pick(menu(map, FIELD), map.getString(R.string.copyAddress));
        ClipboardManager clip = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip arrives some time after the tap, so it is polled.
        SignIn.until(clip::hasPrimaryClip);
        // Street and number, locality, country and postal code are joined with a comma and a
        // space.
        assertEquals("Marszalkowska 10, Warszawa, Polska, 00-001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        SignIn.until(() -> shown(map.getWindow().getDecorView(), map.getString(R.string.copiedToClipboard) + " "
                + map.getString(R.string.address) + ": Marszalkowska 10, Warszawa, Polska, 00-001"));
    }

    @Test
    public void copyAddressWithoutAnAddressCopiesTheCoordinates() throws Exception {
        // The runner's own Geocoder finds no address here. The clip is therefore the "cannot be
        // determined" text, a newline and then Lat:52.1 Lon:21.2.
        Map_Activity map = start(DATA);
        pick(menu(map, FIELD), map.getString(R.string.copyAddress));
        ClipboardManager clip = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        SignIn.until(clip::hasPrimaryClip);
        assertEquals(map.getString(R.string.addressCannotBeDetermined) + "\nLat:52.1 Lon:21.2", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyCoordinates() throws Exception {
        Map_Activity map = start(DATA);
        pick(menu(map, FIELD), map.getString(R.string.copyLatLon));
        ClipboardManager clip = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        // Coordinates are copied right on the tap, latitude first, as "52.1, 21.2". Only the
        // snackbar is polled.
        assertEquals("52.1, 21.2", clip.getPrimaryClip().getItemAt(0).getText().toString());
        SignIn.until(() -> shown(map.getWindow().getDecorView(), map.getString(R.string.copiedToClipboard) + " "
                + map.getString(R.string.coordinates) + ": 52.1, 21.2"));
    }

    @Test
    public void navigateWithGoogleMaps() throws Exception {
        Map_Activity map = start(DATA);
        // Registered exactly as the map builds the intent: a driving-mode navigation URI limited
        // to the Maps package, so that the package manager resolves it.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=52.1,21.2&mode=d")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new android.content.pm.ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Navigation";
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(navigation, maps);
        pick(menu(map, FIELD), map.getString(R.string.navigateMap));
        Intent started = shadowOf(map).getNextStartedActivity();
        // The destination is FIELD, written as latitude,longitude with mode=d.
        assertEquals("google.navigation:q=52.1,21.2&mode=d", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }

    @Test
    public void navigateWithoutGoogleMapsSaysItIsMissing() throws Exception {
        Map_Activity map = start(DATA);
        // Nothing resolves the navigation intent here, so the map shows a dialog and starts
        // nothing.
        pick(menu(map, FIELD), map.getString(R.string.navigateMap));
        SignIn.dialog(map.getString(R.string.googleMapMissing));
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    // ---- direct navigation

    @Test
    public void directNavigationShowsTheDistanceUntilTheUserFinishesIt() throws Exception {
        // The permission is granted before the menu is opened, so no request is made and
        // navigation starts at once.
        Map_Activity map = navigable();
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pick(menu(map, FIELD), map.getString(R.string.navigateDirectionally));
        TextView distance = map.findViewById(R.id.navi_distance);
        // Until the first fix arrives, the distance shows the waiting text.
        assertEquals(map.getString(R.string.waitingForGps), distance.getText().toString());
        fix(map, 52.0, 21.2);
        // From (52.0, 21.2) to FIELD (52.1, 21.2) is 0.1 degree of latitude, about 11.12 km, shown
        // with two decimals.
        assertEquals(map.getString(R.string.distance) + ": 11.12 " + map.getString(R.string.kilometers_hortcut), distance.getText().toString());
        assertEquals(4, map.googleMap.markers.size()); // the vehicles, the arrow and the finish
        assertEquals(1, map.googleMap.polylines.size());
        fix(map, 52.0995, 21.2);
        // 0.0005 degree of latitude is about 55.6 m. At this short distance the unit switches to
        // metres and the text reads 56.0.
        assertEquals(map.getString(R.string.distance) + ": 56.0 " + map.getString(R.string.meters_shortcut), distance.getText().toString());

        map.findViewById(R.id.closeNaviBtn_fab).performClick();
        // Confirming the close hides the panel, removes the arrow, the finish marker and the line,
        // and unregisters the sensor listener.
        SignIn.dialog(map.getString(R.string.finaliseDirectNaviMode_questionMark)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertEquals(View.GONE, map.findViewById(R.id.naviDistanceLayout).getVisibility());
        assertEquals(2, map.googleMap.markers.size()); // the vehicles only
        assertFalse(shadowOf((SensorManager) map.getSystemService(Context.SENSOR_SERVICE)).hasListener(map.dataAdapter));
        fix(map, 52.0, 21.2);
        // A later fix leaves the markers unchanged, so location updates no longer redraw anything.
        assertEquals(2, map.googleMap.markers.size()); // no more updates
    }

    @Test
    public void lineTurnsGreenWhileTheUserFacesTheTargetDueSouth() throws Exception {
        Map_Activity map = navigable();
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pick(menu(map, FIELD), map.getString(R.string.navigateDirectionally));
        // A fix 0.1 degree north of FIELD on the same longitude puts the target at a bearing of
        // 180 degrees.
        fix(map, 52.2, 21.2); // the target lies due south
        // Headings of 178 and 182 give green and 190 gives red. The allowed deviation is therefore
        // at least 2 and under 10 degrees.
        for (float heading : new float[] {178, 182}) {
            face(map, heading);
            // Colours are full-alpha ARGB: 0xFF00FF00 is green and 0xFFFF0000 is red.
            assertEquals("heading " + heading, 0xFF00FF00, map.googleMap.polylines.get(0).color);
        }
        face(map, 190);
        assertEquals(0xFFFF0000, map.googleMap.polylines.get(0).color);
    }

    @Test
    public void directNavigationAsksForTheLocationPermissionFirst() throws Exception {
        Map_Activity map = navigable();
        // The permission is not granted, so choosing the item requests it with request code 1
        // instead of starting navigation.
        pick(menu(map, FIELD), map.getString(R.string.navigateDirectionally));
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
        shadowOf(map.getApplication()).grantPermissions(fine);
        // The runner does not deliver permission results itself. The permission is therefore
        // granted in the shadow first, so later checks pass, and then reported to the map by hand.
        map.onRequestPermissionsResult(1, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        SignIn.idle();
        assertEquals(map.getString(R.string.waitingForGps), ((TextView) map.findViewById(R.id.navi_distance)).getText().toString());
        // While navigating, back asks to finish the navigation instead of leaving the map.
        map.onBackPressed();
        SignIn.dialog(map.getString(R.string.finaliseDirectNaviMode_questionMark));
    }

    @Test
    public void directNavigationRefusedLocationPermission() throws Exception {
        Map_Activity map = navigable();
        // With the rationale flag set and the request denied, the map explains why the permission
        // is needed and never opens the navigation panel.
        shadowOf(map.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        pick(menu(map, FIELD), map.getString(R.string.navigateDirectionally));
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        SignIn.dialog(map.getString(R.string.permissionNotGrantedToGpsReceived));
        assertEquals(View.GONE, map.findViewById(R.id.naviDistanceLayout).getVisibility());
    }

    @Test
    public void directNavigationWithTheGpsOffAsksToEnableIt() throws Exception {
        Map_Activity map = navigable();
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and sensor are in place but the GPS provider is off, so the map asks to
        // enable it and keeps the panel hidden.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        pick(menu(map, FIELD), map.getString(R.string.navigateDirectionally));
        SignIn.dialog(map.getString(R.string.pleaseEnableGpsReceiver));
        assertEquals(View.GONE, map.findViewById(R.id.naviDistanceLayout).getVisibility());
    }

    // ---- the sirens

    @Test
    public void turnOffTheSirenFor24h() throws Exception {
        Map_Activity map = start(DATA);
        // At the truck, which has a siren line, and with the SIRENSETTINGS right, the menu offers
        // the siren item. A second list then offers the durations.
        pick(menu(map, TRUCK), map.getString(R.string.turnOffTheAlarmSiren));
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.customList), map.getString(R.string.turnOffFor24h));
        SignIn.until(() -> shown(map.getWindow().getDecorView(), map.getString(R.string.changesHasBeenSucessfullySaved)));
        JsonObject siren = SignIn.server.data.getAsJsonArray("sirens").get(0).getAsJsonObject();
        assertEquals("v1", siren.get("vehicleId").getAsString());
        // alarmOffUntil is in epoch seconds: now plus 86400 (24 h), with 60 s of tolerance for the
        // test's own run time.
        assertEquals(86400, siren.get("alarmOffUntil").getAsLong() - System.currentTimeMillis() / 1000, 60);
    }

    @Test
    public void turnTheSirenOnAgain() throws Exception {
        Map_Activity map = start(DATA);
        pick(menu(map, TRUCK), map.getString(R.string.turnOffTheAlarmSiren));
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.customList), map.getString(R.string.turnOnAgain));
        // Turning the siren back on sends alarmOffUntil as 0.
        SignIn.until(() -> SignIn.server.data.has("sirens"));
        assertEquals(0, SignIn.server.data.getAsJsonArray("sirens").get(0).getAsJsonObject().get("alarmOffUntil").getAsLong());
    }

    @Test
    public void sirenOfAVehicleTheBackEndNoLongerHasFails() throws Exception {
        Map_Activity map = start(DATA);
        pick(menu(map, TRUCK), map.getString(R.string.turnOffTheAlarmSiren));
        // The vehicle is removed on the server after the duration list opens but before a choice
        // is made. The request then fails and no siren entry is stored.
        SignIn.server.data.getAsJsonArray("vehicles").remove(0); // the truck, deleted meanwhile
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.customList), map.getString(R.string.turnOffFor24h));
        SignIn.until(() -> shown(map.getWindow().getDecorView(), map.getString(R.string.actionFailed)));
        assertFalse(SignIn.server.data.has("sirens"));
    }

    @Test
    public void sirenItemOnlyNearASirenVehicleAndWithTheRight() throws Exception {
        Map_Activity map = start(DATA);
        // Far from every vehicle there is no siren item, even with the right.
        assertFalse(items(menu(map, new LatLng(52.0, 17.0))).contains(map.getString(R.string.turnOffTheAlarmSiren))); // over 70 px away
        // At the truck but with the right disallowed there is no siren item either. Both the
        // nearby vehicle and the right are needed.
        map = start(DATA.replace("\"SIRENSETTINGS\", \"allowed\": true", "\"SIRENSETTINGS\", \"allowed\": false"));
        assertFalse(items(menu(map, TRUCK)).contains(map.getString(R.string.turnOffTheAlarmSiren)));
    }

    @Test
    public void sirenOfOneOfTwoVehiclesNearby() throws Exception {
        // The van also gets an alarm line and is moved next to the truck, so both lie within reach
        // of the long press.
        Map_Activity map = start(DATA.replace("\"classification\": \"VAN\"}", "\"classification\": \"VAN\", \"lines\": [{\"description\": \"Alarm immobilizera\"}]}")
                .replace("\"x\": 19.94, \"y\": 50.06", "\"x\": 21.0101, \"y\": 52.2301"));
        pick(menu(map, TRUCK), map.getString(R.string.turnOffTheAlarmSiren));
        ListView vehicles = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // With two siren vehicles in reach, a chooser lists both before the duration list appears.
        assertEquals(2, vehicles.getAdapter().getCount());
        // Position 1 with a null view chooses the second vehicle, v2.
        vehicles.performItemClick(null, 1, 0);
        SignIn.idle();
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.customList), map.getString(R.string.turnOffUntilFutherNotice));
        SignIn.until(() -> SignIn.server.data.has("sirens"));
        JsonObject siren = SignIn.server.data.getAsJsonArray("sirens").get(0).getAsJsonObject();
        assertEquals("v2", siren.get("vehicleId").getAsString());
        // "Until further notice" is stored as now plus 315569260 seconds, about ten years, within
        // a minute.
        assertEquals(315569260, siren.get("alarmOffUntil").getAsLong() - System.currentTimeMillis() / 1000, 60);
    }

    // ---- calling the driver

    @Test
    public void callTheDriverOrTheVehicle() throws Exception {
        // The truck gets its own contact number, so the call list offers both the driver and the
        // vehicle.
        Map_Activity map = start(DATA.replace("\"name\": \"Truck 1\",", "\"name\": \"Truck 1\", \"contactPhoneNo\": \"+48500900800\","));
        // Telephony has to be declared for the call button to show; the last test shows it hidden
        // otherwise.
        shadowOf(map.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Clicking the truck's marker opens its panel with the call button.
        map.googleMap.clickMarker(Map_Activity.vehiclesById.get("v1").marker);
        SignIn.idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.carMakeCall).getVisibility());
        map.findViewById(R.id.carMakeCall).performClick();
        SignIn.idle();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.customList);
        String driver = map.getString(R.string.callToDriver) + "\nJan Kowalski, +48600100200";
        // Rows list the driver label with name and number, then the vehicle label with its number,
        // each over two lines.
        assertEquals(List.of(driver, map.getString(R.string.callToKT4) + "\n+48500900800"), items(numbers));
        pick(numbers, driver);
        Intent dial = shadowOf(map).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48600100200", dial.getDataString());
        map.findViewById(R.id.carMakeCall).performClick();
        SignIn.idle();
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.customList), map.getString(R.string.callToKT4) + "\n+48500900800");
        assertEquals("tel:+48500900800", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void callWithoutADialerSaysSo() throws Exception {
        Map_Activity map = start(DATA);
        shadowOf(map.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        map.googleMap.clickMarker(Map_Activity.vehiclesById.get("v1").marker);
        SignIn.idle();
        map.findViewById(R.id.carMakeCall).performClick();
        SignIn.idle();
        // checkActivities(true) makes startActivity throw when nothing resolves, as on a device
        // without a dialer. The map turns that into a dialog.
        shadowOf(map.getApplication()).checkActivities(true);
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.customList), map.getString(R.string.callToDriver) + "\nJan Kowalski, +48600100200");
        SignIn.dialog(map.getString(R.string.noApplicationToHandleThisCall));
    }

    @Test
    public void noCallButtonWithoutTelephony() throws Exception {
        Map_Activity map = start(DATA);
        shadowOf(map.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        map.googleMap.clickMarker(Map_Activity.vehiclesById.get("v1").marker);
        SignIn.idle();
        // Without the telephony feature the button is hidden, not merely disabled.
        assertEquals(View.GONE, map.findViewById(R.id.carMakeCall).getVisibility());
    }

    /** The Geocoder of this host with one address for every point. */
    @Implements(Geocoder.class)
    public static class OneAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one address in the default Locale for any point, ignoring maxResults.
            Address a = new Address(Locale.getDefault());
            a.setThoroughfare("Marszalkowska");
            a.setSubThoroughfare("10");
            a.setLocality("Warszawa");
            a.setCountryName("Polska");
            a.setPostalCode("00-001");
            return List.of(a);
        }
    }

    /** The signed-in map on json, its vehicles drawn. */
    private static Map_Activity start(String json) throws Exception {
        // Signs in on the given data with the fixed account before the map is opened.
        SignIn.signedIn(json, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        // Menus and marker clicks rely on the markers, so this waits until the data has arrived
        // and every vehicle has one.
        SignIn.until(() -> map.dataReady && Map_Activity.vehicleList.stream().allMatch(v -> v.marker != null));
        return map;
    }

    /** The map on a device with a GPS receiver (on) and a rotation sensor. */
    private static Map_Activity navigable() throws Exception {
        // Direct navigation checks for the rotation vector sensor, the GPS feature and an enabled
        // provider. All three are set on the application before the map starts.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return start(DATA);
    }

    /** A GPS fix of the device. */
    private static void fix(Map_Activity map, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Advancing the clock a second first keeps each fix outside the update interval, so it is
        // delivered. The time stamps set next make the fix count as current.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // updates come once a second
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        SignIn.idle();
    }

    /** The device lying flat, its top towards the true heading (degrees). */
    private static void face(Map_Activity map, float heading) {
        // The vector (0, 0, sin(h/2), cos(h/2)) is a rotation by h about the vertical axis, so the
        // device lies flat. Adding the declination turns the true heading into a magnetic one. For
        // example, declination 0 and heading 180 give half = -90 degrees and values (0, 0, -1, 0).
        double half = Math.toRadians(map.dataAdapter.declination - heading) / 2; // the compass reads magnetic north
        SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[] {0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
    }

    /** Long-presses the map at the point; returns the list of the popup menu it opens. */
    private static ListView menu(Map_Activity map, LatLng point) throws Exception {
        map.googleMap.longClick(point);
        SignIn.idle();
        // A popup menu lives in its own window outside the activity's view tree, so the window
        // manager's root views are read by reflection. The last shown root that holds a ListView
        // wins.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        ListView list = null;
        for (View root : (List<View>) views.get(global)) {
            if (root.isShown() && find(root, ListView.class, null) != null) list = find(root, ListView.class, null);
        }
        assertNotNull("no popup menu", list);
        return list;
    }

    /** What the rows of the list show. */
    private static List<String> items(ListView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row that is not itself a TextView falls back to the adapter item's string form.
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString() : String.valueOf(list.getAdapter().getItem(i)));
        }
        return texts;
    }

    /** Taps the row that shows text. */
    private static void pick(ListView list, String text) {
        // Matching uses the full row text, newlines included.
        int i = items(list).indexOf(text);
        assertTrue("no item " + text + " in " + items(list), i >= 0);
        // Passes the adapter's own item id, then idles so the click's effects are in place before
        // the caller continues.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        SignIn.idle();
    }

}
