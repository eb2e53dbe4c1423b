/*
 * Feeds data messages straight into FCMMessageReceiverService.onMessageReceived and checks what
 * each kind of event leads to: a posted notification (its title, text, group and tap intent), a
 * local broadcast to a screen, or nothing at all. The setup signs in account "acc-1", grants
 * notification-listener access and deletes whoami.json, so every test starts with no report
 * permissions. A test that expects a broadcast must call broadcasts before push, because the
 * returned list only collects intents sent after its receiver is registered. push waits with
 * SignIn.idle after delivering, so the assertions run once the service's follow-up work has
 * settled.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.AccountSettings;
import app.ui.IdentityStore;
import app.ui.Installation;
import app.ui.NotificationHelper;
import app.ui.Session;
import com.google.firebase.messaging.RemoteMessage;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.AppHost;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.services.FCMMessageReceiverService;
import com.renrovel.mobile_terminal_4.services.NotificationListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppTask;
import pl.renrovel.seris_smart_gps.R;

/** Firebase hands the service a data message; it shows the notification or sends the broadcast its type calls for. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context app;
    private FCMMessageReceiverService service;
    private NotificationManager notifications;

    @Before
    public void signedInWithNotificationAccess() throws Exception {
        AppHost.installProviders();
        app = RuntimeEnvironment.getApplication();
        // Putting the listener's flattened component into the secure setting
        // enabled_notification_listeners is how Android records that the app has notification
        // access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        // Chat messages are expected to show only when their recipientId equals this value;
        // removing the preference, as the second test does, counts as being signed out.
        AppUtils.InstanceHolder.instance.putStringPref(app, null, "accountIdLogged", "acc-1");
        // Session.accountSettings is static, so a new instance keeps permissions read in an
        // earlier test from carrying over.
        Session.accountSettings = new AccountSettings();
        // Without this file the account has no AUTOREPORTS right; delete() simply returns false
        // when the file is absent.
        new File(IdentityStore.configDir, "whoami.json").delete();
        service = Robolectric.buildService(FCMMessageReceiverService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void push(JSONObject event) {
        // The whole event is serialised into a single "event" data entry, which is the only key
        // these tests set apart from tExtra.
        service.onMessageReceived(new RemoteMessage.Builder("123@gcm.googleapis.com").addData("event", event.toString()).build());
        SignIn.idle();
    }

    /**
     * Each call registers a new receiver that is never unregistered, and the list fills up only as
     * matching local broadcasts arrive.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * getAllNotifications also returns the group summaries posted for grouped messages; skipping
     * them and keeping the last entry gives the newest real notification, or null when there is
     * none.
     */
    private Notification shown() {
        Notification last = null;
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if (!n.isGroupSummary()) last = n;
        return last;
    }

    /**
     * Package-visible so other tests can reuse it; recipientId decides who sees the message, and
     * senderId becomes both the notification group and the CAR_ID tap extra.
     */
    static JSONObject chat(String id, String recipient) throws Exception {
        return new JSONObject().put("event", "MSG_FROM_REMOTE").put("id", id).put("time", 1700000000)
                .put("sender", "Driver Jan").put("senderId", "drv-7").put("recipientId", recipient)
                .put("type", "message").put("data", "Unloading done");
    }

    /**
     * mainText holds JSON serialised into a string, not a nested object; status "1" puts the
     * notice up and "0" takes it down.
     */
    private static JSONObject technical(String status) throws Exception {
        return new JSONObject().put("event", "MSG_SERVICE_NOT").put("type", "serverMaintenance").put("recipientId", "acc-1")
                .put("mainText", new JSONObject().put("status", status).put("message", "Maintenance at 22:00").toString());
    }

    @Test
    public void aChatMessageForTheSignedInAccountIsNotifiedAndCounted() throws Exception {
        // Registered before the push so the REFRESH_MESSAGE_COUNTERS broadcast sent during
        // delivery is caught.
        List<Intent> toMap = broadcasts("MAP_ACTIVITY_RECEIVER");
        push(chat("m-1", "acc-1"));
        Notification n = shown();
        assertEquals("Driver Jan", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Unloading done", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("drv-7", n.getGroup());
        // getSavedIntent unwraps the PendingIntent, so the extras checked are the ones the tapped
        // notification will deliver.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("messageChat", tap.getStringExtra("messageType"));
        assertEquals("drv-7", tap.getStringExtra("CAR_ID"));
        assertTrue(tap.hasExtra(NotificationHelper.notificationIdKey));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals("REFRESH_MESSAGE_COUNTERS", toMap.get(0).getStringExtra("MESSAGE"));
    }

    @Test
    public void aChatMessageForAnotherAccountOrAfterLogoutIsNotShown() throws Exception {
        // The first message fails on its recipient; the second fails because no account is signed
        // in any more.
        push(chat("m-2", "acc-other"));
        AppUtils.InstanceHolder.instance.removePref(app, null, "accountIdLogged");
        push(chat("m-3", "acc-1"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aDevelopmentMessageAnUnparsableEventOrOneSentFromThisDeviceIsDropped() throws Exception {
        // Setting installId to the same value as the event's senderDeviceId makes the message look
        // as if this device sent it.
        Installation.installId = "dev-1";
        push(chat("m-5", "acc-1").put("senderDeviceId", "dev-1"));
        // With isPROD true, a message whose tExtra carries toDev true is expected to be dropped;
        // these direct calls skip SignIn.idle.
        AppUtils.InstanceHolder.instance.putBooleanPref(app, null, "isPROD", true);
        service.onMessageReceived(new RemoteMessage.Builder("123@gcm.googleapis.com").addData("event", chat("m-4", "acc-1").toString())
                .addData("tExtra", "{\"toDev\":true}").build());
        // A payload that is not JSON is expected to be ignored, without throwing and without a
        // notification.
        service.onMessageReceived(new RemoteMessage.Builder("123@gcm.googleapis.com").addData("event", "not json").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aTechnicalMessageShowsUnderIdTwoUntilOneNotInForceClearsIt() throws Exception {
        push(technical("1"));
        // The technical notice is looked up by the fixed id 2, which is what lets the later status
        // "0" cancel that same notification.
        Notification n = shadowOf(notifications).getNotification(2);
        assertEquals(app.getString(R.string.technicalMessage), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maintenance at 22:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        push(technical("0"));
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void anEtollSentChangeGoesToTheMap() throws Exception {
        List<Intent> toMap = broadcasts("MAP_ACTIVITY_RECEIVER");
        // An event with dataType but no "event" key; the service passes the whole event string on
        // unchanged as MESSAGE_PARAM1.
        JSONObject event = new JSONObject().put("dataType", "ETOLLSENT").put("objectId", "v1");
        push(event);
        assertEquals("FCM_ETOLL_SENT", toMap.get(0).getStringExtra("MESSAGE"));
        assertEquals(event.toString(), toMap.get(0).getStringExtra("MESSAGE_PARAM1"));
    }

    @Test
    public void aTransportOrderChangeGoesToTheOrdersScreenOnlyWhileItIsOnTop() throws Exception {
        List<Intent> toOrders = broadcasts("ACTION_ORDERS_PREVIEW_RECEIVER");
        JSONObject event = new JSONObject().put("dataType", "TRANSPORT_ORDER").put("method", "PUT").put("objectId", "ord-5");
        // The orders screen is not on top yet, so nothing is expected to reach
        // ACTION_ORDERS_PREVIEW_RECEIVER.
        push(event);
        assertTrue(toOrders.isEmpty());

        // The shadow ActivityManager now reports a single app task whose top activity is
        // OrdersPreview_Activity, and that is the check the service relies on before forwarding
        // the change.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.topActivity = new ComponentName(app, OrdersPreview_Activity.class);
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setAppTasks(Collections.singletonList(appTask));
        push(event);
        assertEquals("BROADCAST_MSG_VALUE__SSE_ORDER", toOrders.get(0).getStringExtra("MESSAGE"));
        assertEquals("ord-5", toOrders.get(0).getStringExtra("BROADCAST_MSG_KEY__MESSAGE3"));
    }

    @Test
    public void anAutomaticReportIsNotifiedToAnAccountAllowedToSeeThem() throws Exception {
        // reportType "reports.rides.details" is expected to map to the text of
        // R.string.ridesDetails.
        JSONObject event = new JSONObject().put("dataType", "AUTOREPORTS").put("object", new JSONObject()
                .put("details", new JSONObject().put("id", "rep-9"))
                .put("type", new JSONObject().put("reportType", "reports.rides.details")));
        push(event);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The permissions file grants MANAGEMENT / AUTOREPORTS, the right an automatic report
        // needs before it can be notified.
        new File(IdentityStore.configDir).mkdirs();
        Files.write(new File(IdentityStore.configDir, "whoami.json").toPath(), ("{\"permissions\":[{\"name\":\"MANAGEMENT\","
                + "\"entries\":[{\"name\":\"AUTOREPORTS\",\"allowed\":true}]}]}").getBytes());
        // Replaced after the file is written, so the second push is handled under the new
        // permissions.
        Session.accountSettings = new AccountSettings();
        push(event);
        Notification n = shown();
        assertEquals(app.getString(R.string.newAutoreportIsReady), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.ridesDetails), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("autoreports", tap.getStringExtra("messageType"));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
    }

    @Test
    public void aNewTokenDropsTheStoredTokenHashSoTheWorkerRegistersAgain() {
        // commit() writes synchronously, so the hash is certainly stored before onNewToken is
        // called.
        app.getSharedPreferences("common_cfg", Context.MODE_PRIVATE).edit().putString("tokenHash", "abc").commit();
        service.onNewToken("token-2");
        assertTrue(!app.getSharedPreferences("common_cfg", Context.MODE_PRIVATE).contains("tokenHash"));
    }
}
