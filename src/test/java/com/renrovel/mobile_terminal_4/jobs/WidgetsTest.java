/*
 * Follows a home-screen widget tap through the map. The map starts the vehicle list for a result,
 * the picked vehicle goes to ReportsIntervals_Activity, and that screen starts the route animation
 * over a 24-hour span. tapWidget places a widget and clicks its button to get the fired intent,
 * and the map field holds the controller so vehiclePicker can wait on it. The second test feeds
 * the tap to an already running map and checks that an intent naming a different widget class
 * starts nothing.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonParser;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.widgets.WidgetExploitationProvider;
import com.renrovel.mobile_terminal_4.widgets.WidgetRouteAnimation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;

/** A home-screen widget's tap opens the map, which asks for the vehicle, then the report runs for the last 24 hours. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Set in each test and read by vehiclePicker.
     */
    private ActivityController<Map_Activity> map;

    /** The user places the widget and taps it; the launcher fires its PendingIntent. */
    private static Intent tapWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget binds a new widget of the given provider with the given layout and returns
        // its id.
        int id = shadowOf(widgets).createWidget(provider, layout);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_button).performClick();
        // The click fires the widget's PendingIntent, which shows up as an activity started from
        // the application.
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Cleared so later reads of the application's queue see only what follows.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return fired;
    }

    private Intent vehiclePicker() throws Exception {
        // The picker is started asynchronously, so the queue is polled until it appears.
        SignIn.until(() -> shadowOf(map.get()).peekNextStartedActivityForResult() != null);
        return shadowOf(map.get()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theRouteAnimationWidgetOpensTheReportOfTheLastDayForThePickedVehicle() throws Exception {
        Intent tap = tapWidget(WidgetRouteAnimation.class, R.layout.widget_route_animation);
        // Seeded after the tap but before the map is created from it.
        BackEndServer server = ShortcutsTest.signedIn(ShortcutsTest.ALL);
        // Track points sit 3600 and 3000 seconds before now, both inside the last 24 hours the
        // report covers.
        long now = System.currentTimeMillis() / 1000;
        server.data.add("tracks", JsonParser.parseString("{\"v1\":{\"track\":["
                + "{\"x\":20.98,\"y\":52.21,\"when\":" + (now - 3600) + ",\"gpsIsOk\":true,\"speed\":48,\"status\":\"DRIVING\",\"distance\":182328},"
                + "{\"x\":21.01,\"y\":52.22,\"when\":" + (now - 3000) + ",\"gpsIsOk\":true,\"speed\":54,\"status\":\"DRIVING\",\"distance\":182340}]}}"));
        try {
            map = SignIn.map(tap); // the app was not running
            Intent picker = vehiclePicker();
            assertEquals(CarsDevicesSearchList_Activity.class.getName(), picker.getComponent().getClassName());
            assertEquals(map.get().getString(R.string.routeAnimation), picker.getStringExtra("EXTRA_DATA"));

            CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, picker).setup().get();
            ((RecyclerView) list.findViewById(R.id.carList)).getChildAt(0).performClick();
            // The list's result is handed back to the map, which then starts the intervals screen
            // for v1.
            shadowOf(map.get()).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            Intent intervals = shadowOf(map.get()).getNextStartedActivity();
            assertEquals(ReportsIntervals_Activity.class.getName(), intervals.getComponent().getClassName());
            assertEquals("v1", intervals.getStringExtra("CAR_SN"));

            // Cleared so the only start awaited below is the intervals screen's own.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            ReportsIntervals_Activity screen = Robolectric.buildActivity(ReportsIntervals_Activity.class, intervals).setup().get();
            SignIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent report = shadowOf(screen).getNextStartedActivity();
            assertEquals(RouteAnimationMap_Activity.class.getName(), report.getComponent().getClassName());
            assertEquals("v1", report.getStringExtra("CAR_SN"));
            // 86400000 ms is 24 hours, so TIME_TO minus TIME_FROM must span exactly one day.
            assertEquals(86400000L, report.getLongExtra("TIME_TO", 0) - report.getLongExtra("TIME_FROM", 0));
        } finally {
            SignIn.stop();
        }
    }

    @Test
    public void theExploitationWidgetAsksForTheVehicleOnTheRunningMapAndAnotherWidgetClassOpensNothing() throws Exception {
        ShortcutsTest.signedIn(ShortcutsTest.ALL);
        try {
            map = SignIn.map(null);
            // Waits for both the map's and the session's data, so the taps below reach a loaded
            // map.
            SignIn.until(() -> map.get().dataReady && app.ui.Session.dataReady.get() > 0);
            // Drops the starts made while loading, so only what the taps cause is seen.
            shadowOf(map.get()).clearNextStartedActivities();
            Intent tap = tapWidget(WidgetExploitationProvider.class, R.layout.widget_exploitation);
            // Same tap, but EXTRA_WIDGET_CLASS names another class. The string follows the
            // Class.toString form, "class " plus the name, like the real extra checked below.
            map.newIntent(new Intent(tap).putExtra("EXTRA_WIDGET_CLASS", "class com.example.OtherWidget"));
            SignIn.idle();
            assertNull(shadowOf(map.get()).getNextStartedActivity());

            map.newIntent(tap);
            Intent picker = vehiclePicker();
            assertEquals(map.get().getString(R.string.exploitation), picker.getStringExtra("EXTRA_DATA"));
            // The widget class is passed on inside the EXTRA_DATA_2 bundle, in Class.toString
            // form.
            assertEquals(WidgetExploitationProvider.class.toString(),
                    picker.getBundleExtra("EXTRA_DATA_2").getString("EXTRA_WIDGET_CLASS"));
        } finally {
            SignIn.stop();
        }
    }
}
