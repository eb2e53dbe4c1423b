/*
 * Checks which launcher shortcuts a signed-in account gets and where each one leads. signedIn
 * seeds the back end with an owner whose permissions JSON is passed in. shortcutsOnceTheFleetIsIn
 * then opens the map, waits for the dynamic shortcuts and the fleet data, and indexes the
 * shortcuts by id. launch hands one shortcut's intent to the running map and returns the activity
 * the map starts. The map controller is kept in a field between these helpers, so
 * shortcutsOnceTheFleetIsIn must run before launch, and each test stops the session in its finally
 * block.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;

/** After sign-in the launcher offers the shortcuts the account may use; each opens what it names through the map. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Grants every right the shortcut tests look at: ORDERS and ROUTEANIMATION under FLEET,
     * EXPLOITATION under REPORT and MOBILETERMINAL under MOBILE. The first test expects four
     * shortcuts from it.
     */
    static final String ALL = "[{\"name\":\"FLEET\",\"entries\":[{\"name\":\"ORDERS\",\"allowed\":true},{\"name\":\"ROUTEANIMATION\",\"allowed\":true}]},"
            + "{\"name\":\"REPORT\",\"entries\":[{\"name\":\"EXPLOITATION\",\"allowed\":true}]},"
            + "{\"name\":\"MOBILE\",\"entries\":[{\"name\":\"MOBILETERMINAL\",\"allowed\":true}]}]";

    /** The back end's data for a signed-in owner "demo" with the given permissions (JSON): one vehicle, its position, a driver, the translations. */
    static BackEndServer signedIn(String permissions) throws Exception {
        // The permissions string is spliced in raw, so it must itself be valid JSON; the login and
        // password passed last match the user record.
        return SignIn.signedIn("{\"users\":[{\"id\":\"u1\",\"login\":\"demo\",\"password\":\"demo1234\","
                + "\"role\":\"OWNER\",\"ownerId\":\"o1\",\"customerId\":\"c1\",\"permissions\":" + permissions + "}],"
                + "\"vehicles\":[{\"id\":\"v1\",\"registrationNo\":\"WX 1234A\",\"name\":\"Truck 1\",\"classification\":\"TRUCK\"}],"
                + "\"positions\":[{\"vehicleId\":\"v1\",\"x\":21.0122,\"y\":52.2297,\"speed\":54,\"status\":\"DRIVING\","
                + "\"status2\":\"ALIVE\",\"lastUpdate\":1735725600}],\"drivers\":[{\"id\":\"d1\",\"firstName\":\"Jan\",\"active\":true}],"
                + "\"translations\":{\"pl\":{\"messages\":{\"status\":{\"DRIVING\":\"Driving\"}},\"edit-vehicle\":{\"TRUCK\":\"Truck\"},"
                + "\"transportOrder\":{\"order\":\"Order\",\"settings\":{\"defaultSettings\":{\"fuel\":\"Fuel\"}}}}}}", "demo", "demo1234");
    }

    /**
     * Set by shortcutsOnceTheFleetIsIn and read by launch and by the assertions.
     */
    private ActivityController<Map_Activity> map;

    private Map<String, ShortcutInfo> shortcutsOnceTheFleetIsIn(int expected) throws Exception {
        map = SignIn.map(null);
        ShortcutManager sm = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The shortcut count alone is not enough; shortcuts are only launched once the map and the
        // session both report their data ready.
        SignIn.until(() -> sm.getDynamicShortcuts().size() == expected && map.get().dataReady && Session.dataReady.get() > 0);
        // A TreeMap keeps the ids sorted, so keySet().toString() gives a fixed string such as
        // [exploitation, messageChat, ordersPreview, routeAnimation], whatever order
        // ShortcutManager returns them in.
        Map<String, ShortcutInfo> byId = new TreeMap<>();
        for (ShortcutInfo s : sm.getDynamicShortcuts()) byId.put(s.getId(), s);
        // Drops anything the map started while loading, so the next start that launch reads is the
        // one the shortcut caused.
        shadowOf(map.get()).clearNextStartedActivities();
        return byId;
    }

    /** The launcher starts the shortcut's intent; the map, singleTop and on top, gets it as a new intent. */
    private Intent launch(Intent shortcutIntent) throws Exception {
        map.newIntent(shortcutIntent);
        // peek leaves the intent queued and getNextStartedActivity then removes it, so each launch
        // consumes the start it returns.
        SignIn.until(() -> shadowOf(map.get()).peekNextStartedActivity() != null);
        return shadowOf(map.get()).getNextStartedActivity();
    }

    @Test
    public void eachShortcutOpensWhatItNames() throws Exception {
        signedIn(ALL);
        try {
            Map<String, ShortcutInfo> shortcuts = shortcutsOnceTheFleetIsIn(4);
            assertEquals("[exploitation, messageChat, ordersPreview, routeAnimation]", shortcuts.keySet().toString());
            // The messageChat label comes from the communication string resource, not from its id.
            assertEquals(map.get().getString(R.string.communication), shortcuts.get("messageChat").getShortLabel().toString());

            Intent picker = launch(shortcuts.get("exploitation").getIntent());
            assertEquals(CarsDevicesSearchList_Activity.class.getName(), picker.getComponent().getClassName());
            assertEquals(map.get().getString(R.string.exploitation), picker.getStringExtra("EXTRA_DATA"));
            picker = launch(shortcuts.get("routeAnimation").getIntent());
            // For route animation only EXTRA_DATA is checked, carrying the routeAnimation string.
            assertEquals(map.get().getString(R.string.routeAnimation), picker.getStringExtra("EXTRA_DATA"));
            Intent accounts = launch(shortcuts.get("messageChat").getIntent());
            assertEquals(AccountsList_Activity.class.getName(), accounts.getComponent().getClassName());
            // -1 as the default tells a missing PAGE_SELECTED apart from the expected page 0.
            assertEquals(0, accounts.getIntExtra("PAGE_SELECTED", -1));
            Intent orders = launch(shortcuts.get("ordersPreview").getIntent());
            assertEquals(OrdersPreview_Activity.class.getName(), orders.getComponent().getClassName());
        } finally {
            SignIn.stop();
        }
    }

    /**
     * With MOBILE alone, the count awaited is 1. An intent made to look like an exploitation
     * request must then start nothing for this account.
     */
    @Test
    public void anAccountWithoutReportAndFleetRightsGetsOnlyCommunicationAndAStaleShortcutOpensNothing() throws Exception {
        signedIn("[{\"name\":\"MOBILE\",\"entries\":[{\"name\":\"MOBILETERMINAL\",\"allowed\":true}]}]");
        try {
            Map<String, ShortcutInfo> shortcuts = shortcutsOnceTheFleetIsIn(1);
            assertEquals("[messageChat]", shortcuts.keySet().toString());
            // Copies the real shortcut intent, so its component and extras stay ones the map
            // accepts, then adds ACTION_VIEW and a messageType of exploitation.
            Intent stale = new Intent(shortcuts.get("messageChat").getIntent()).setAction(Intent.ACTION_VIEW).putExtra("messageType", "exploitation");
            map.newIntent(stale);
            // Nothing is expected to start, so there is no condition to wait on; the looper is
            // idled once and the queue must stay empty.
            SignIn.idle();
            assertNull(shadowOf(map.get()).getNextStartedActivity());
        } finally {
            SignIn.stop();
        }
    }
}
