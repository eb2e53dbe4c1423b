/*
 * Exercises the vehicle list opened from the map's bottom navigation: search by driver, icon and
 * tag filters, applying or clearing them, and pull-to-refresh. Each test seeds the back end, opens
 * the map and waits for markers. openList then reads the intent the map started for a result, and
 * the test builds the list activity from it by hand. Choices reach the map only when the test
 * hands the list's result code and intent back with receiveResult. FLEET adds tags and icons to
 * DATA, pickIcon taps an icon by its name, and stop ends the session after each test.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ui.FilterIconItem;
import com.google.android.gms.maps.model.Marker;
import java.util.List;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.JsonParser;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import pl.renrovel.seris_smart_gps.R;

/** The vehicle list, its search and filters; a chosen vehicle goes back to the map. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void choosingAVehicleSelectsItOnTheMap() throws Exception {
        SignIn.signedIn(SignIn.DATA, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        // The driver must be loaded too, since the search below finds the truck by its driver.
        SignIn.until(() -> map.googleMap.markers.size() == 2 && Map_Activity.vehicles.get(0).driver1 != null);
        ShadowActivity.IntentForResult started = openList(map);
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.carList);
        // Both vehicles are listed before any search.
        assertEquals(2, rows.getAdapter().getItemCount());
        ((SearchView) list.findViewById(R.id.carSearch)).setQuery("kowalski", true); // the truck's driver
        // Passing true submits the query; idling lets the filtered list settle before counting.
        SignIn.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        ((SearchView) list.findViewById(R.id.carSearch)).setQuery("", false); // cleared: the whole list again
        SignIn.idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        ((SearchView) list.findViewById(R.id.carSearch)).setQuery("kowalski", true);
        SignIn.idle();
        // Robolectric draws no frames, so the RecyclerView is measured and laid out by hand;
        // without this, getChildAt(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Truck 1", ((TextView) rows.getChildAt(0).findViewById(R.id.carList_main_txt)).getText().toString());
        assertEquals("Jan Kowalski", ((TextView) rows.getChildAt(0).findViewById(R.id.carList_driverName1)).getText().toString());
        // A row click ends the list with a result carrying the chosen vehicle.
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        // The map only learns of the choice when this result is delivered.
        shadowOf(map).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        SignIn.until(() -> map.selectedCar != null);
        assertEquals("v1", map.selectedCar.id);
    }

    @Test
    public void iconAndTagFiltersNarrowTheListAndTheMap() throws Exception {
        // FLEET gives the truck the North tag and the car_3 icon, and the second vehicle South and
        // car_5.
        SignIn.signedIn(FLEET, "anna", "secret");
        // Both filter groups are switched on before the map starts, so the list shows icon buttons
        // and the tag panel.
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleListFilters_cfg", 0).edit()
                .putBoolean("vehicleIconsGroup", true).putBoolean("vehicleTagsMarkers", true).commit();
        Map_Activity map = SignIn.map(null).get();
        // iconFilterSet reaching 2 means both distinct icons were collected from the fleet.
        SignIn.until(() -> map.googleMap.markers.size() == 2 && map.iconFilterSet.size() == 2);
        ShadowActivity.IntentForResult started = openList(map);
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.carList);
        // There is one icon button per distinct icon.
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.carFilterLayoutChilds)).getChildCount());
        pickIcon(list, "car_3");
        // Only the truck carries car_3.
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagLayoutParent).performClick();
        RecyclerView tags = list.findViewById(R.id.carTagRecycleView);
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 1000);
        tags.getChildAt(1).performClick(); // "South": the truck has no such tag
        // Icon and tag filters combine: car_3 and South match no vehicle, so the list is empty.
        assertEquals(0, rows.getAdapter().getItemCount());
        // Clicking South again deselects it before North is chosen, and car_3 with North leaves
        // the truck.
        tags.getChildAt(1).performClick();
        tags.getChildAt(0).performClick(); // "North"
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagFiltersButton).performClick();
        assertTrue(list.isFinishing());

        shadowOf(map).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // With a filter applied, the map shows its icon filter strip.
        assertEquals(View.VISIBLE, map.findViewById(R.id.mapFilterIconsLayout).getVisibility());
        Marker truck = Map_Activity.vehicles.get(0).marker, van = Map_Activity.vehicles.get(1).marker;
        // Marker visibility changes asynchronously, so the van is awaited first and the truck
        // checked after.
        SignIn.until(() -> !van.isVisible());
        assertTrue(truck.isVisible());
    }

    @Test
    public void applyingWithoutAFilterAsksForOneAndClearingShowsAllAgain() throws Exception {
        SignIn.signedIn(FLEET, "anna", "secret");
        // Only the icon group is on here.
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleListFilters_cfg", 0).edit()
                .putBoolean("vehicleIconsGroup", true).commit();
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 2 && map.iconFilterSet.size() == 2);
        ShadowActivity.IntentForResult started = openList(map);
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        // car_5 is the second vehicle's icon, so applying it hides the truck.
        pickIcon(list, "car_5");
        list.findViewById(R.id.carTagFiltersButton).performClick();
        shadowOf(map).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Marker truck = Map_Activity.vehicles.get(0).marker;
        SignIn.until(() -> !truck.isVisible());

        started = openList(map); // the chosen icon comes back selected
        list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.carList);
        // The reopened list starts with the earlier car_5 choice, so it shows one row.
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagFiltersClearText).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagFiltersButton).performClick();
        // Applying with nothing selected shows firstSelectFilter and keeps the list open.
        SignIn.dialog(list.getString(R.string.firstSelectFilter));
        assertFalse(list.isFinishing());
        // The test expects leaving through the toolbar after clearing to leave the map unfiltered:
        // truck visible, activeIconIds null and the icon strip gone.
        list.findViewById(R.id.toolbar_button).performClick();
        assertTrue(list.isFinishing());
        SignIn.until(() -> truck.isVisible());
        assertNull(map.activeIconIds);
        assertEquals(View.GONE, map.findViewById(R.id.mapFilterIconsLayout).getVisibility());
    }

    @Test
    public void pullingTheListLoadsTheFleetAgain() throws Exception {
        SignIn.signedIn(SignIn.DATA, "anna", "secret");
        Map_Activity map = SignIn.map(null).get();
        SignIn.until(() -> map.googleMap.markers.size() == 2);
        ShadowActivity.IntentForResult started = openList(map);
        ActivityController<CarsDevicesSearchList_Activity> list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup();
        ActivityManager.RecentTaskInfo top = new ActivityManager.RecentTaskInfo(); // the list is the task's top activity
        top.topActivity = new ComponentName(map, CarsDevicesSearchList_Activity.class);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(top);
        shadowOf(map.getSystemService(ActivityManager.class)).setAppTasks(List.of(task));
        // A third vehicle and its position are added after the first load, so only a reload can
        // raise the count from 2 to 3.
        SignIn.server.data.getAsJsonArray("vehicles").add(JsonParser.parseString("{'id': 'v3', 'registrationNo': 'WX 9999C', 'name': 'Car 3', 'classification': 'CAR'}".replace('\'', '"')));
        SignIn.server.data.getAsJsonArray("positions").add(JsonParser.parseString("{'vehicleId': 'v3', 'x': 18.6, 'y': 54.4, 'status': 'STANDING', 'status2': 'ALIVE', 'lastUpdate': 1735722000}".replace('\'', '"')));

        SwipeRefreshLayout pull = list.get().findViewById(R.id.carListSwipeRefresh);
        // EXACTLY specs give the layout a real 1000 by 2000 size; without a size there is no room
        // to drag.
        pull.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1000, 2000);
        long t = android.os.SystemClock.uptimeMillis();
        // A down at y 10, moves to 200 and 1500 and an up at 1500, all at x 500, make the downward
        // drag that starts the refresh.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}})
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 500, e[1], 0));
        assertTrue(pull.isRefreshing());
        // onAnimationEnd is not public on View, so it is reached through reflection.
        java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        for (int i = 0; i < pull.getChildCount(); i++) // the host draws no frames: the spinner's animation ends as its last frame would end it
            if (pull.getChildAt(i).getAnimation() != null) ended.invoke(pull.getChildAt(i));
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] reloaded = new Intent[1];
        SignIn.until(() -> {
            // Drains every activity the map started and keeps the one whose MESSAGE extra is
            // VEHICLE_LIST_REDOWNLOAD, skipping the rest.
            for (Intent next; (next = shadowOf(map).getNextStartedActivity()) != null; )
                if ("VEHICLE_LIST_REDOWNLOAD".equals(next.getStringExtra("MESSAGE"))) reloaded[0] = next;
            return reloaded[0] != null;
        });
        // The reload reaches the list as a new intent, delivered by hand because the list runs
        // under its own controller.
        list.newIntent(reloaded[0]);
        assertEquals(3, ((RecyclerView) list.get().findViewById(R.id.carList)).getAdapter().getItemCount());
        // Handling the reload also ends the refresh spinner.
        assertFalse(pull.isRefreshing());
    }

    /**
     * The map starts the list for a result; the returned record keeps the intent that
     * receiveResult needs later.
     */
    static ShadowActivity.IntentForResult openList(Map_Activity map) {
        map.findViewById(R.id.bottomNaviCarButton).performClick();
        return shadowOf(map).getNextStartedActivityForResult();
    }

    /**
     * Each icon view's tag is its FilterIconItem. Every view whose name matches is clicked, and
     * none if the name is absent.
     */
    static void pickIcon(CarsDevicesSearchList_Activity list, String icon) {
        ViewGroup icons = list.findViewById(R.id.carFilterLayoutChilds);
        for (int i = 0; i < icons.getChildCount(); i++)
            if (icon.equals(((FilterIconItem) icons.getChildAt(i).getTag()).name)) icons.getChildAt(i).performClick();
    }

    /** Two vehicles with icons and tags. */
    static final String FLEET = SignIn.DATA.replace("1735725600", "1735725600, 'tags': ['North'], 'vehicleDisplayDefinition': {'iconDisplayed': true, 'iconId': 'car_3'}"
            .replace('\'', '"')).replace("1735722000", "1735722000, 'tags': ['South'], 'vehicleDisplayDefinition': {'iconDisplayed': true, 'iconId': 'car_5'}"
            .replace('\'', '"'));
}
