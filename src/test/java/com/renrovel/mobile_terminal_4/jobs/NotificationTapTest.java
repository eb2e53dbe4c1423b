/*
 * Checks what happens when a posted chat notification's content intent or its expanded-view
 * buttons fire while the map activity runs. Setup starts the map and pushes one chat message
 * through the receiver service. It keeps the non-summary notification in shown and clears earlier
 * activity starts, so later reads see only what a tap causes. Each fired PendingIntent is read
 * back from the application's started activities and handed to deliver. deliver checks that the
 * intent targets the map, passes it to onNewIntent and returns whatever the map starts next. The
 * notification id carried in the content intent is then used to check the notification was
 * cancelled.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import app.ui.NotificationHelper;
import app.ui.Session;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.services.FCMMessageReceiverService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import pl.renrovel.seris_smart_gps.R;
import standin.server.BackEndServer;

/** A chat notification's tap and buttons, fired as the platform fires them, reach the running map. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {
    private ActivityController<Map_Activity> map;
    private Context app;
    private NotificationManager nm;
    private Notification shown;

    @Before
    public void mapRunningAndAChatMessagePushed() throws Exception {
        // Starts the map before the push, so a tap has a running map to reach.
        map = SignIn.map(null);
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppUtils.InstanceHolder.instance.putStringPref(app, null, "accountIdLogged", "acc-1");
        FCMMessageReceiverService service = Robolectric.buildService(FCMMessageReceiverService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("123@gcm.googleapis.com")
                .addData("event", PushTest.chat("m-1", "acc-1").toString()).build());
        // Keeps the last non-summary notification; one pushed message gives exactly one besides
        // the summary.
        for (Notification each : shadowOf(nm).getAllNotifications()) if (!each.isGroupSummary()) shown = each;
        // Drops starts made while the map came up, so getNextStartedActivity later returns only
        // the one a tap causes.
        shadowOf(map.get()).clearNextStartedActivities();
    }

    @After
    public void closeMap() throws InterruptedException {
        SignIn.stop();
    }

    /** What the platform does with a fired PendingIntent for the singleTop map on top: onNewIntent. */
    private Intent deliver(Intent fired) {
        assertEquals(Map_Activity.class.getName(), fired.getComponent().getClassName());
        // The flags must equal exactly clear-top plus single-top and nothing more, which routes
        // the intent to onNewIntent of the map already on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, fired.getFlags());
        map.newIntent(fired);
        // Lets work the map posted from onNewIntent run before reading what it started.
        SignIn.idle();
        // Returns null when the map started nothing, which two tests expect.
        return shadowOf(map.get()).getNextStartedActivity();
    }

    private Intent pressButton(int id) {
        // Inflates the expanded RemoteViews into a throwaway parent so its buttons can be clicked;
        // a click fires the button's PendingIntent into the application's started activities.
        View expanded = shown.bigContentView.apply(app, new FrameLayout(app));
        expanded.findViewById(id).performClick();
        return deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private int notificationId() {
        // Reads the notification id the content intent carries, or -1 when that extra is missing.
        return shadowOf(shown.contentIntent).getSavedIntent().getIntExtra(NotificationHelper.notificationIdKey, -1);
    }

    @Test
    public void tappingTheNotificationOpensTheConversationAndClearsIt() throws Exception {
        // Fires the content intent as the platform does on a tap.
        shown.contentIntent.send();
        Intent opened = deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AccountsList_Activity.class.getName(), opened.getComponent().getClassName());
        // The selected account is the chat's sender, the same id the server data in markAsRead
        // lists as senderId.
        assertEquals("drv-7", opened.getStringExtra("ACCOUNT_ID_SELECTED"));
        // Handling the tap also cancelled the notification under the id the intent carried.
        assertNull(shadowOf(nm).getNotification(notificationId()));
    }

    @Test
    public void theConversationButtonOpensItTooAndShowAllOpensTheAccountsOnTheMessagesPage() {
        Intent conversation = pressButton(R.id.goToConversation);
        assertEquals("drv-7", conversation.getStringExtra("ACCOUNT_ID_SELECTED"));
        // Show all opens the accounts list on a page, with no single account selected.
        Intent all = pressButton(R.id.showAllUnreaded);
        assertEquals(AccountsList_Activity.class.getName(), all.getComponent().getClassName());
        assertTrue(all.hasExtra("PAGE_SELECTED"));
        assertTrue(!all.hasExtra("ACCOUNT_ID_SELECTED"));
    }

    @Test
    public void markAsReadTellsTheServerAndOpensNothing() throws Exception {
        // Starts a back-end server seeded with one user and message m-1 still unread; the test
        // later reads its data for the read flag.
        BackEndServer server = BackEndServer.start("{\"users\":[{\"id\":\"u1\",\"login\":\"demo\",\"password\":\"demo1234\"}],"
                + "\"messages\":[{\"id\":\"m-1\",\"event\":\"MSG_FROM_REMOTE\",\"type\":\"message\",\"data\":\"Unloading done\","
                + "\"senderId\":\"drv-7\",\"recipientId\":\"acc-1\",\"read\":false}]}");
        try {
            // Points the session at that server with the seeded user's login, so the mark-as-read
            // request goes there.
            Session.accountSettings.serverAddress = "https://tracker-api.example";
            Session.accountSettings.port = 8780;
            Session.accountSettings.login = "demo";
            Session.accountSettings.pass = "demo1234";
            // Marking as read starts no activity, so deliver returns null.
            assertNull(pressButton(R.id.markAsReaded));
            JsonObject message = server.data.getAsJsonArray("messages").get(0).getAsJsonObject();
            // Polls the server's stored copy of m-1 until read turns true, rather than checking
            // once.
            SignIn.until(() -> message.get("read").getAsBoolean());
            assertNull(shadowOf(nm).getNotification(notificationId()));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void anIntentWithAnUnknownActionOnlyClearsTheNotification() {
        // Copies the content intent with its component and extras, then swaps in an action the map
        // does not recognise.
        Intent odd = new Intent(shadowOf(shown.contentIntent).getSavedIntent()).setAction("archive");
        // Nothing opens, yet the notification is still cleared below.
        assertNull(deliver(odd));
        assertNull(shadowOf(nm).getNotification(notificationId()));
    }
}
