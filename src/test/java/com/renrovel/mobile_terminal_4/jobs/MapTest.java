/*
 * Drives the map screen under Robolectric against the fake server that SignIn holds. Each test
 * signs in with a JSON fleet, opens Map_Activity, waits with SignIn.until for markers, polylines
 * or dialogs to appear, and then checks labels, map objects and stored settings. FLEET and the
 * per-test variants are built from SignIn.DATA by plain string replacement, so they depend on the
 * exact substrings that data contains; a replace that finds nothing changes nothing and fails no
 * test by itself. chooseTruck, tap, search and truck are the shared steps, and stop clears SignIn
 * after every test.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;
import valvirel.Vehicle;

/** Browse the fleet and inspect a vehicle; map settings; place search. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Whole seconds, taken once when the class loads, so FLEET's times are relative to that
     * moment: track points at NOW-600 and NOW-60, and a parking that begins at NOW-900 and lasts
     * 300 s, ending at NOW-600. In FLEET both the searched text and its replacement are written
     * with single quotes and then turned into double quotes to match the JSON.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    /** Truck 1's live values, its track of the last ten minutes with a parking, and a region around it. */
    static final String FLEET = SignIn.DATA
            .replace("'speed': 54,".replace('\'', '"'), ("'speed': 54, 'fuelLevel': 212.5, 'rpm': 1450, 'dallasTemperature1': -18.5,").replace('\'', '"'))
            .replace("\"translations\"", ("'tracks': {'v1': {'track': [{'x': 21.0, 'y': 52.2, 'when': " + (NOW - 600) + ", 'gpsIsOk': true},"
                    + " {'x': 21.01, 'y': 52.23, 'when': " + (NOW - 60) + ", 'gpsIsOk': true}],"
                    + " 'parking': [{'x': 21.0, 'y': 52.2, 'begin': " + (NOW - 900) + ", 'time': 300}]}},"
                    + " 'zones': [{'id': 'z1', 'name': 'Depot', 'color': '#00ff00', 'region': {'type': 'MultiPolygon',"
                    + " 'coordinates': [[[[20.9, 52.1], [21.1, 52.1], [21.1, 52.3], [20.9, 52.3], [20.9, 52.1]]]]}}],"
                    + " 'translations'").replace('\'', '"'));

    /**
     * SignIn.stop runs after each test, so every test starts from its own sign-in and map.
     */
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void choosingAVehicleShowsItsLiveValuesTrackAndParkingAndTheRefreshMovesIt() throws Exception {
        // chooseTruck returns only once the track and the parking marker are drawn, so only the
        // address label still needs a wait.
        Map_Activity map = chooseTruck(FLEET);
        SignIn.until(() -> text(map, R.id.lbGeo).startsWith(map.getString(R.string.addressCannotBeDetermined))); // no addresses on this host
        assertEquals("Truck 1", text(map, R.id.lbRegistrationNo));
        // The label with id lbVoltage carries the speed value that FLEET inserts next to 'speed':
        // 54.
        assertEquals("54km/h", text(map, R.id.lbVoltage));
        assertEquals("212.5l", text(map, R.id.lbFuel));
        assertEquals("1450rpm", text(map, R.id.lbRPM));
        // Only the number is checked, so the text around the temperature is left open.
        assertTrue(text(map, R.id.lbTemp1).contains("-18.5"));
        assertEquals("Jan Kowalski", text(map, R.id.lbDriverName)); // rtdrivers
        // A track point's y becomes the latitude and its x the longitude, so the first point
        // (21.0, 52.2) gives latitude 52.2.
        assertEquals(52.2, map.googleMap.polylines.get(0).points.get(0).latitude, 0); // mobile/track
        // Index 2: the two vehicle markers come first and the parking marker is the third one
        // added.
        Marker parking = map.googleMap.markers.get(2);
        assertEquals(21.0, parking.getPosition().longitude, 0);
        assertTrue(parking.getTitle().startsWith(map.getString(R.string.standing)));

        // This edits the server's stored position in place, so only the next refresh can bring the
        // new latitude to the app.
        SignIn.server.data.getAsJsonArray("positions").get(0).getAsJsonObject().addProperty("y", 52.25);
        SignIn.until(() -> truck().marker.getPosition().latitude == 52.25); // the next rtvehicles
        // The refresh extends the drawn track, so its last point now holds the marker's new
        // latitude 52.25.
        LatLng last = map.googleMap.polylines.get(0).points.get(map.googleMap.polylines.get(0).points.size() - 1);
        assertEquals(52.25, last.latitude, 1e-9);
    }

    @Test
    public void mapSettingsAreAppliedAtOnceAndKeptForTheNextStart() throws Exception {
        // A location note is put in front of the zones key, so that the notes toggle has something
        // to show.
        SignIn.signedIn(FLEET.replace("\"zones\"", "\"notes\": [{\"id\": \"n1\", \"title\": \"Gate code\", \"content\": \"4321\", \"created\": 1735725600,"
                + " \"position\": {\"x\": 21.02, \"y\": 52.24}}], \"zones\""), "anna", "secret");
        // The controller is kept so that this activity can be ended and a second one started,
        // which shows the settings being kept.
        ActivityController<Map_Activity> first = SignIn.map(null);
        Map_Activity map = first.get();
        // Two markers means both vehicles are drawn and the note is not shown yet.
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        map.googleMap.clickMarker(truck().marker);
        SignIn.until(() -> map.googleMap.polylines.size() == 1 && map.googleMap.polylines.get(0).points.size() >= 2);

        map.findViewById(R.id.mapShowSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        tap(settings, R.id.mapSettings_satellite);
        // The satellite toggle gives the hybrid map type, and it is already set when tap returns.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.googleMap.mapType);
        tap(settings, R.id.mapSettings_regions);
        SignIn.until(() -> map.googleMap.polygons.size() == 1); // GET region, then drawn
        Object region = map.googleMap.polygons.get(0);
        // The polygon object is kept and over three seconds of wall time go by; it must still be
        // the same instance, so each refresh leaves the region alone.
        long drawn = System.currentTimeMillis();
        SignIn.until(() -> System.currentTimeMillis() - drawn > 3000);
        assertTrue(map.googleMap.polygons.size() == 1 && map.googleMap.polygons.get(0) == region); // not downloaded again each second
        tap(settings, R.id.mapSettings_notes);
        SignIn.until(() -> map.googleMap.markers.stream().anyMatch(m -> m.icon.resourceId == R.drawable.note_icon)); // GET mobile/notes/locations
        // This is the truck icon's height before the registration number is turned on; a taller
        // bitmap afterwards shows the text was added.
        int plain = truck().marker.icon.bitmap.getHeight();
        tap(settings, R.id.mapSettings_carRegNumber);
        SignIn.until(() -> truck().marker.icon.bitmap.getHeight() > plain); // the registration number drawn above the icon
        SeekBar thickness = settings.findViewById(R.id.mapSettings_trackThicknessSeek);
        // The seek bar's own listener is driven by hand, start, progress, stop, the same order as
        // a real drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(thickness).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(thickness);
        thickness.setProgress(2);
        drag.onStopTrackingTouch(thickness);
        // Progress 2 shows as "3" in the label, while the track width the map gets is 2.
        assertEquals("3", ((TextView) settings.findViewById(R.id.mapSettings_trackThicknessTxt)).getText().toString());
        SignIn.until(() -> map.googleMap.polylines.size() == 1 && map.googleMap.polylines.get(0).width == 2);
        ((AlertDialog) settings).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The point 52.15 / 21.05 lies inside the zone's box, 52.1–52.3 latitude and 20.9–21.1
        // longitude.
        map.googleMap.click(new LatLng(52.15, 21.05)); // inside the region
        SignIn.until(() -> EtollSentTest.snackbar(map).contains("Depot"));

        // The new activity reads the saved settings: three markers (two vehicles and the note),
        // the region, the taller truck icon, the note icon and the hybrid map.
        SignIn.end(first);
        Map_Activity again = SignIn.map(null).get();
        SignIn.until(() -> again.googleMap.markers.size() == 3 && again.googleMap.polygons.size() == 1
                && truck().marker.icon.bitmap.getHeight() > plain && again.googleMap.markers.stream().anyMatch(m -> m.icon.resourceId == R.drawable.note_icon));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, again.googleMap.mapType);
    }

    @Test
    public void aSearchedPlaceIsPinnedOnTheMapInsteadOfThePreviousOne() throws Exception {
        SignIn.signedIn(SignIn.DATA, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        // The first place has no phone and no website; the second has both, so the callout can be
        // checked for them.
        search(map, new Place("Old Town", "Rynek 1, Krakow", new LatLng(50.06, 19.94), null, null));
        search(map, new Place("Palace of Culture", "plac Defilad 1, Warsaw", new LatLng(52.23, 21.01), "+48 22 656 76 00", Uri.parse("https://pkin.example")));

        // Three markers: two vehicles and one pin, so the first search's pin was taken off when
        // the second was set.
        assertEquals(3, map.googleMap.markers.size());
        Marker pin = map.googleMap.markers.get(2);
        assertEquals(R.drawable.mapa_marker, pin.icon.resourceId);
        assertEquals(52.23, pin.getPosition().latitude, 0);
        assertEquals(pin, map.googleMap.infoWindowMarker);
        View window = map.googleMap.infoWindow;
        assertEquals("Palace of Culture", ((TextView) window.findViewById(R.id.callout_title)).getText().toString());
        assertEquals("plac Defilad 1, Warsaw", ((TextView) window.findViewById(R.id.callout_snippet)).getText().toString());
        // The callout's geo line joins the phone and the website with a line break.
        assertEquals("+48 22 656 76 00\nhttps://pkin.example", ((TextView) window.findViewById(R.id.callout_geo)).getText().toString());
    }

    @Test
    public void aFleetWithoutAccountsStillShowsAVehicleWithItsAttachedDevice() throws Exception {
        // The accounts key is renamed so the fleet has no accounts list, and the vehicle gets a
        // mobileDeviceId of v2.
        SignIn.signedIn(SignIn.DATA.replace("'accounts': [{".replace('\'', '"'), "\"otherAccounts\": [{")
                .replace("\"firstDriver_Id\"", "\"mobileDeviceId\": \"v2\", \"firstDriver_Id\""), "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        // Clicking is held back until the truck's attached device and its mobile object have been
        // resolved.
        SignIn.until(() -> map.googleMap.markers.size() >= 1 && truck().carEvent.attachetDevice != null
                && truck().carEvent.attachetDevice.attachedMobileObject != null);
        map.googleMap.clickMarker(truck().marker);
        // The registration label then picks up Van 2 through the attached device.
        SignIn.until(() -> text(map, R.id.lbRegistrationNo).contains("Van 2"));
    }

    @Test
    public void overlappingVehiclesAreOfferedInAChoiceList() throws Exception {
        // The second vehicle is moved from 19.94 / 50.06 to 21.0101 / 52.2301, so its marker
        // nearly overlaps the truck's and a click hits both.
        SignIn.signedIn(SignIn.DATA.replace("\"x\": 19.94, \"y\": 50.06", "\"x\": 21.0101, \"y\": 52.2301"), "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        map.googleMap.clickMarker(truck().marker);
        SignIn.idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The choice list is the first child of the dialog's custom frame, with one row per
        // overlapping vehicle.
        ListView list = (ListView) ((ViewGroup) choice.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 picks the second vehicle; the panel opens for it and the choice dialog closes.
        shadowOf(list).performItemClick(1);
        SignIn.idle();
        assertEquals("Van 2", text(map, R.id.lbRegistrationNo));
        assertTrue(map.bottomPanelShown && !choice.isShowing());
    }

    @Test
    public void thePanelCollapsesToABarThatReopensItOrClearsTheSelection() throws Exception {
        Map_Activity map = chooseTruck(FLEET);
        View bar = map.findViewById(R.id.selectedVehicleButtonParent);
        // Switching to the driver tab first makes the later carBtn clicks a tab change and then a
        // tap on the open tab.
        map.findViewById(R.id.driverBtn).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.driverVP_mainView).getVisibility());
        map.findViewById(R.id.carBtn).performClick();
        map.findViewById(R.id.carBtn).performClick(); // the open tab again
        assertTrue(!map.bottomPanelShown && bar.getVisibility() == View.VISIBLE);
        assertEquals("Truck 1", text(map, R.id.selectedVehicleText));
        map.findViewById(R.id.selectedVehicleButton).performClick();
        assertTrue(map.bottomPanelShown);

        // With the panel open on the car tab, this collapses it again so that the bar and its
        // check button are shown.
        map.findViewById(R.id.carBtn).performClick();
        map.findViewById(R.id.selectedVehicleCheck).performClick(); // its 'x'
        SignIn.idle();
        assertEquals(View.GONE, bar.getVisibility());
        // Clearing the selection removes the track and the parking marker, leaving only the two
        // vehicle markers.
        assertTrue(map.googleMap.polylines.isEmpty() && map.googleMap.markers.size() == 2 && map.findSelectedPin() == null);
    }

    @Test
    public void aTemperatureShowsTheThermometerNamesUntilClosed() throws Exception {
        // One sensor, number 1 named Freezer, is added next to the classification, so only the
        // first thermometer window has a name.
        Map_Activity map = chooseTruck(FLEET.replace("\"classification\": \"TRUCK\"", "\"classification\": \"TRUCK\", \"temperatureSensors\": [{\"number\": 1, \"name\": \"Freezer\"}]"));
        map.findViewById(R.id.lbTemp1).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        assertEquals("Freezer", ((TextView) names.findViewById(R.id.thermName1)).getText().toString());
        // No sensor 2 is defined, so its window stays hidden.
        assertEquals(View.GONE, names.findViewById(R.id.therm2Window).getVisibility());
        ((AlertDialog) names).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignIn.idle();
        assertTrue(!names.isShowing());
    }

    /** Taps the search button and hands back the place the user picks in the autocomplete overlay. */
    static void search(Map_Activity map, Place place) {
        // Robolectric records the started activity rather than opening it, and the check pins it
        // to the Places autocomplete screen.
        map.findViewById(R.id.mapSearch).performClick();
        Intent overlay = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Autocomplete.class.getPackage().getName() + ".AutocompleteActivity", overlay.getComponent().getClassName());
        // Returning RESULT_OK with EXTRA_PLACE plays the user's pick, and SignIn.idle lets the map
        // handle it before the caller asserts.
        shadowOf(map).receiveResult(overlay, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        SignIn.idle();
    }

    /** A finger's tap on a toggle: pressed while it clicks. */
    static void tap(Dialog dialog, int id) {
        // The pressed state is cleared afterwards, so the next tap starts unpressed.
        View button = dialog.findViewById(id);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        // Callers assert right after tap, so the click's effects have to run first.
        SignIn.idle();
    }

    /** The map signed in on json, Truck 1 chosen, its track and parking drawn. */
    static Map_Activity chooseTruck(String json) throws Exception {
        SignIn.signedIn(json, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        // Two markers are the two vehicles; the truck is clicked only once its marker exists.
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        map.googleMap.clickMarker(truck().marker);
        // Three markers once the parking marker is added beside the two vehicles, and a track with
        // at least two points.
        SignIn.until(() -> map.googleMap.polylines.size() == 1 && map.googleMap.polylines.get(0).points.size() >= 2
                && map.googleMap.markers.size() == 3);
        return map;
    }

    static Vehicle truck() {
        // The static list is searched on every call, so callers see the Vehicle it holds at that
        // moment; get throws if v1 is absent.
        return Map_Activity.vehicles.stream().filter(v -> v.id.equals("v1")).findFirst().get();
    }

}
