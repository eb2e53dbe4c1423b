package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import app.ui.FilterIconItem;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.List;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import pl.renrovel.seris_smart_gps.R;

/** Job 16: the vehicle list, its search and filters; a chosen vehicle goes back to the map. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void choosingAVehicleSelectsItOnTheMap() throws Exception {
        SignIn.server(SignIn.DATA);
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        SignIn.until(() -> map.googleMap.markers.size() == 2 && app.ui.Session.dataReady.get() != 0);
        ShadowActivity.IntentForResult started = openList(map);
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.carList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        ((SearchView) list.findViewById(R.id.carSearch)).setQuery("van", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        shadowOf(map).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        SignIn.until(() -> map.selectedCar != null);
        assertEquals("v2", map.selectedCar.id);
    }

    @Test
    public void iconAndTagFiltersNarrowTheListAndTheMap() throws Exception {
        SignIn.server(FLEET);
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleListFilters_cfg", 0).edit()
                .putBoolean("vehicleIconsGroup", true).putBoolean("vehicleTagsMarkers", true).commit();
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        SignIn.until(() -> map.googleMap.markers.size() == 2 && map.iconFilterSet.size() == 2);
        ShadowActivity.IntentForResult started = openList(map);
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.carList);
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.carFilterLayoutChilds)).getChildCount());
        pickIcon(list, "car_3");
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagLayoutParent).performClick();
        RecyclerView tags = list.findViewById(R.id.carTagRecycleView);
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 1000);
        tags.getChildAt(1).performClick(); // "South": the truck has no such tag
        assertEquals(0, rows.getAdapter().getItemCount());
        tags.getChildAt(1).performClick();
        tags.getChildAt(0).performClick(); // "North"
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagFiltersButton).performClick();
        assertTrue(list.isFinishing());

        shadowOf(map).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(View.VISIBLE, map.findViewById(R.id.mapFilterIconsLayout).getVisibility());
        Marker truck = Map_Activity.vehicles.get(0).marker, van = Map_Activity.vehicles.get(1).marker;
        SignIn.until(() -> !van.isVisible());
        assertTrue(truck.isVisible());
    }

    @Test
    public void applyingWithoutAFilterAsksForOneAndClearingShowsAllAgain() throws Exception {
        SignIn.server(FLEET);
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleListFilters_cfg", 0).edit()
                .putBoolean("vehicleIconsGroup", true).commit();
        Map_Activity map = SignIn.signIn("anna", "secret").get();
        SignIn.until(() -> map.googleMap.markers.size() == 2 && map.iconFilterSet.size() == 2);
        ShadowActivity.IntentForResult started = openList(map);
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        pickIcon(list, "car_5");
        list.findViewById(R.id.carTagFiltersButton).performClick();
        shadowOf(map).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Marker truck = Map_Activity.vehicles.get(0).marker;
        SignIn.until(() -> !truck.isVisible());

        started = openList(map); // the chosen icon comes back selected
        list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, started.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.carList);
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagFiltersClearText).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());
        list.findViewById(R.id.carTagFiltersButton).performClick();
        SignIn.dialog(list.getString(R.string.firstSelectFilter));
        assertFalse(list.isFinishing());
        list.findViewById(R.id.toolbar_button).performClick();
        assertTrue(list.isFinishing());
        SignIn.until(() -> truck.isVisible());
        assertNull(map.activeIconIds);
        assertEquals(View.GONE, map.findViewById(R.id.mapFilterIconsLayout).getVisibility());
    }

    static ShadowActivity.IntentForResult openList(Map_Activity map) {
        map.findViewById(R.id.bottomNaviCarButton).performClick();
        return shadowOf(map).getNextStartedActivityForResult();
    }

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
