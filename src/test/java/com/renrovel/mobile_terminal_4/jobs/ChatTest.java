package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;

/** Jobs 17, 18, 21: the messages of the drivers and forwarders, read from and sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** A driver a1 on v1 with two messages, one unread, and a forwarder f1. */
    static final String DATA = ("{'users': [{'id': 'u1', 'login': 'anna', 'password': 'secret', 'role': 'OWNER', 'ownerId': 'u1',"
            + " 'firstName': 'Anna', 'lastName': 'Nowak', 'permissions': [{'name': 'MOBILE', 'entries': [{'name': 'MOBILETERMINAL', 'allowed': true}]}]}],"
            + "'accounts': [{'id': 'a1', 'accountId': 'a1', 'displayName': 'Jan Kowalski', 'owner': {'type': 2}, 'license': {'status': 2}},"
            + " {'id': 'f1', 'accountId': 'f1', 'displayName': 'Ewa Spedycja', 'owner': {'type': 1}, 'license': {'status': 2}}],"
            + "'logged': ['a1'],"
            + "'vehicles': [{'id': 'v1', 'registrationNo': 'WX 1234A', 'name': 'Truck 1', 'classification': 'TRUCK'},"
            + " {'id': 'm1', 'registrationNo': 'PHONE-1', 'name': 'Phone', 'classification': 'MOBILE_DEVICE'}],"
            + "'positions': [{'vehicleId': 'v1', 'x': 21.01, 'y': 52.23, 'speed': 54, 'status': 'DRIVING', 'status2': 'ALIVE', 'lastUpdate': 1735725600, 'mobileDeviceId': 'm1'},"
            + " {'vehicleId': 'm1', 'x': 21.01, 'y': 52.23, 'status': 'DRIVING', 'status2': 'ALIVE', 'lastUpdate': 1735725600,"
            + " 'hostVehicleId': 'v1', 'firstDriver_AccountIds': ['a1']}],"
            + "'messages': [{'id': 'm-1', 'time': 1735725000, 'type': 'message', 'data': 'Loaded, leaving', 'fromMobile': true,"
            + " 'sender': 'Jan Kowalski', 'senderId': 'a1', 'recipientId': 'u1', 'read': true},"
            + " {'id': 'm-2', 'time': 1735725500, 'type': 'message', 'data': 'On my way to the depot', 'fromMobile': true,"
            + " 'sender': 'Jan Kowalski', 'senderId': 'a1', 'recipientId': 'u1', 'read': false}],"
            + "'translations': {'pl': {'messages': {'status': {'DRIVING': 'Driving'}}}}}").replace('\'', '"');

    private ActivityController<Map_Activity> map;
    private BackEndServer server;

    @After
    public void end() throws InterruptedException {
        SignIn.stop();
    }

    /** The map started signed in, once the accounts and their unread counters are in. */
    private void signedIn(String json) throws Exception {
        server = SignIn.signedIn(json, "anna", "secret");
        map = SignIn.map(null);
        SignIn.until(() -> Map_Activity.accounts != null && Map_Activity.cachedIndexes != null && map.get().dataReady);
    }

    /** The communication shortcut, as the launcher starts it, and the screen the map opens for it. */
    private AccountsList_Activity communication() throws Exception {
        ShortcutManager sm = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        SignIn.until(() -> sm.getDynamicShortcuts().stream().anyMatch(s -> s.getId().equals("messageChat")));
        ShortcutInfo shortcut = sm.getDynamicShortcuts().stream().filter(s -> s.getId().equals("messageChat")).findFirst().get();
        shadowOf(map.get()).clearNextStartedActivities();
        map.newIntent(shortcut.getIntent());
        SignIn.until(() -> shadowOf(map.get()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AccountsList_Activity.class, shadowOf(map.get()).getNextStartedActivity()).setup().get();
    }

    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView badge = row.findViewById(R.id.msgsNotify);
            s.append(((TextView) row.findViewById(R.id.accountName)).getText())
                    .append(row.findViewById(R.id.msgNotLayout).getVisibility() == View.VISIBLE ? " (" + badge.getText() + ")" : "").append(';');
        }
        return s.toString();
    }

    private static String bubbles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.msgBody)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void theCommunicationScreenListsTheAccountsPerTabAndOpensAConversationToReadAndWrite() throws Exception {
        signedIn(DATA);
        AccountsList_Activity screen = communication();
        RecyclerView accounts = screen.findViewById(R.id.accountsList);
        SignIn.idle();
        assertEquals("Jan Kowalski (1);", rows(accounts));
        screen.findViewById(R.id.accountsList_freightForwardersButton).performClick();
        SignIn.idle();
        assertEquals("Ewa Spedycja;", rows(accounts));
        assertEquals(screen.getString(R.string.freightForwarder), ((TextView) screen.findViewById(R.id.toolbar_customSubtitle)).getText().toString());
        screen.findViewById(R.id.accountsList_driversButton).performClick();
        SignIn.idle();
        accounts.getChildAt(0).performClick();
        SignIn.idle();
        ListView messages = screen.findViewById(R.id.msgsList);
        SignIn.until(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals("Loaded, leaving;On my way to the depot;", bubbles(messages));
        assertEquals("Jan Kowalski", ((TextView) screen.findViewById(R.id.toolbar_customTitle)).getText().toString());

        ((EditText) screen.findViewById(R.id.msgsBodyWrite)).setText("Unload at gate 3");
        screen.findViewById(R.id.send).performClick();
        JsonArray sent = server.data.getAsJsonArray("messages");
        SignIn.until(() -> sent.size() == 3);
        JsonObject m = sent.get(2).getAsJsonObject();
        assertEquals("Unload at gate 3", m.get("data").getAsString());
        assertEquals("a1", m.get("recipientId").getAsString());
        SignIn.until(() -> messages.getAdapter().getCount() == 3);
    }

    @Test
    public void theUnreadButtonListsTheVehicleWithUnreadMessagesAndOpensItsConversationInThePanel() throws Exception {
        signedIn(DATA);
        Map_Activity m = map.get();
        SignIn.until(() -> m.findViewById(R.id.msgsNotify).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) m.findViewById(R.id.msgsNotify)).getText().toString());
        m.findViewById(R.id.msgsNotifyButton).performClick();
        Intent open = shadowOf(m).getNextStartedActivityForResult().intent;
        CarsDevicesSearchList_Activity list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, open).setup().get();
        RecyclerView cars = list.findViewById(R.id.carList);
        SignIn.until(() -> cars.getChildCount() > 0);
        assertEquals(1, cars.getAdapter().getItemCount());
        cars.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        shadowOf(m).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ListView messages = m.findViewById(R.id.msgsList);
        SignIn.until(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals("Loaded, leaving;On my way to the depot;", bubbles(messages));

        ((EditText) m.findViewById(R.id.msgsVP_mainView).findViewById(R.id.msgsBodyWrite)).setText("Call me");
        m.findViewById(R.id.msgsVP_mainView).findViewById(R.id.send).performClick();
        JsonArray sent = server.data.getAsJsonArray("messages");
        SignIn.until(() -> sent.size() == 3 && messages.getAdapter().getCount() == 3);
        assertEquals("a1", sent.get(2).getAsJsonObject().get("recipientId").getAsString());
        assertEquals("Call me", sent.get(2).getAsJsonObject().get("data").getAsString());
    }
}
