/*
 * Exercises the notification listener service against notifications that the push receiver service
 * posts for chat messages. Setup does three things: it enables the listener in secure settings,
 * stores a logged-in account and creates the receiver. Each test then pushes one or two chat
 * events through push, and each event leaves a message notification plus its group summary.
 * connect builds the listener, seeds it with the manager's active notifications and calls
 * onListenerConnected, so it must come after the pushes and after any simulated dismissal. The
 * after hook calls onListenerDisconnected on whatever static instance the tests left behind.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import com.google.firebase.messaging.RemoteMessage;
import com.renrovel.mobile_terminal_4.AppHost;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.services.FCMMessageReceiverService;
import com.renrovel.mobile_terminal_4.services.NotificationListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connected listener tidies the app's grouped chat notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private NotificationManager nm;
    private FCMMessageReceiverService service;

    @Before
    public void chatMessagesPushed() throws Exception {
        AppHost.installProviders();
        Context app = RuntimeEnvironment.getApplication();
        // The secure setting holds flattened component names, so the listener is registered in
        // that form.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        // Matches the recipient id that push uses, so the pushed chats are addressed to the logged
        // account.
        AppUtils.InstanceHolder.instance.putStringPref(app, null, "accountIdLogged", "acc-1");
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(FCMMessageReceiverService.class).create().get();
    }

    @After
    public void disconnect() {
        // The null check covers a run where no listener was ever connected.
        if (NotificationListener.instance != null) NotificationListener.instance.onListenerDisconnected();
    }

    private void push(String id) throws Exception {
        // Wraps one chat event, built by PushTest.chat for the given message id and recipient
        // acc-1, under the data key event, the way a push arrives.
        service.onMessageReceived(new RemoteMessage.Builder("123@gcm.googleapis.com")
                .addData("event", PushTest.chat(id, "acc-1").toString()).build());
    }

    /** The system binds the listener; it sees the notifications the app has posted. */
    private NotificationListener connect() {
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // A freshly built listener's shadow holds no notifications, so the ones the app posted are
        // copied in first; onListenerConnected then sees them as active.
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) shadowOf(listener).addActiveNotification(sbn);
        listener.onListenerConnected();
        return listener;
    }

    private StatusBarNotification message() {
        // Returns the first non-summary notification, or null when only summaries are left; with
        // two messages, which one comes back follows the shadow's order.
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications())
            if (!sbn.getNotification().isGroupSummary()) return sbn;
        return null;
    }

    @Test
    public void dismissingTheLastMessageOfASenderRemovesItsGroupSummary() throws Exception {
        push("m-1");
        // One chat posts two notifications, the message and its group summary.
        assertEquals(2, shadowOf(nm).size());
        StatusBarNotification dismissed = message();
        // Cancelling before connect means the listener is seeded without the dismissed message, as
        // the system would report after a swipe.
        nm.cancel(dismissed.getId()); // the user swipes it away
        connect().onNotificationRemoved(dismissed);
        // Nothing is left, so the summary was cancelled once its group held no message.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void whileTheGroupHoldsOtherMessagesTheSummaryStays() throws Exception {
        push("m-1");
        push("m-2");
        StatusBarNotification dismissed = message();
        nm.cancel(dismissed.getId());
        connect().onNotificationRemoved(dismissed);
        // The other message and the summary both remain.
        assertEquals(2, shadowOf(nm).size());
    }

    @Test
    public void aMessageReadElsewhereIsCancelledByItsId() throws Exception {
        push("m-1");
        push("m-2");
        connect();
        // connect is called first without keeping its result, so this static call works through
        // the connected listener; the argument is a message id.
        NotificationListener.cancelByTitle("m-1");
        // An empty id must match nothing, so the count below still includes both remaining
        // notifications.
        NotificationListener.cancelByTitle("");
        assertEquals(2, shadowOf(nm).size());
        // Every survivor is either the summary or the message whose stored message id is m-2.
        for (Notification n : shadowOf(nm).getAllNotifications())
            assertTrue(n.isGroupSummary() || "m-2".equals(n.extras.getString(app.ui.NotificationHelper.messageIdKey)));
    }
}
