/*
 * Tests the messaging between the user and the drivers and forwarders. The communication screen is
 * opened through the app's dynamic shortcut, and the map's conversation panel is reached through
 * the unread button and the vehicle list. Results of activities the map started are delivered by
 * hand with back, in the order the platform uses. Files are attached through the file explorer and
 * the system picker. Each test checks what the server stored in its data and requests, or
 * publishes events the open conversation must show live.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.app.Activity;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import androidx.core.content.FileProvider;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.robolectric.shadows.ShadowActivity;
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

/** The messages of the drivers and forwarders, read from and sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** A driver a1 with his phone m1 on the truck v1, two messages from him, one unread; a forwarder f1; a van v2 with no terminal. */
    static final String DATA = ("{'users': [{'id': 'u1', 'login': 'anna', 'password': 'secret', 'role': 'OWNER', 'ownerId': 'u1',"
            + " 'firstName': 'Anna', 'lastName': 'Nowak', 'permissions': [{'name': 'MOBILE', 'entries': [{'name': 'MOBILETERMINAL', 'allowed': true}]}]}],"
            + "'accounts': [{'id': 'a1', 'accountId': 'a1', 'displayName': 'Jan Kowalski', 'owner': {'type': 2}, 'license': {'status': 2}},"
            + " {'id': 'f1', 'accountId': 'f1', 'displayName': 'Ewa Spedycja', 'owner': {'type': 1}, 'license': {'status': 2}}],"
            + "'logged': ['a1'],"
            + "'vehicles': [{'id': 'v1', 'registrationNo': 'WX 1234A', 'name': 'Truck 1', 'classification': 'TRUCK'},"
            + " {'id': 'm1', 'registrationNo': 'PHONE-1', 'name': 'Phone', 'classification': 'MOBILE_DEVICE'},"
            + " {'id': 'v2', 'registrationNo': 'WX 5678B', 'name': 'Van 2', 'classification': 'VAN'}],"
            + "'positions': [{'vehicleId': 'v1', 'x': 21.01, 'y': 52.23, 'speed': 54, 'status': 'DRIVING', 'status2': 'ALIVE', 'lastUpdate': 1735725600, 'mobileDeviceId': 'm1'},"
            + " {'vehicleId': 'm1', 'x': 21.01, 'y': 52.23, 'status': 'DRIVING', 'status2': 'ALIVE', 'lastUpdate': 1735725600,"
            + " 'hostVehicleId': 'v1', 'firstDriver_AccountIds': ['a1']},"
            + " {'vehicleId': 'v2', 'x': 19.94, 'y': 50.06, 'speed': 0, 'status': 'STANDING', 'status2': 'ALIVE', 'lastUpdate': 1735722000}],"
            + "'messages': [{'id': 'm-1', 'time': 1735725000, 'type': 'message', 'data': 'Loaded, leaving', 'fromMobile': true,"
            + " 'sender': 'Jan Kowalski', 'senderId': 'a1', 'recipientId': 'u1', 'read': true},"
            + " {'id': 'm-2', 'time': 1735725500, 'type': 'message', 'data': 'On my way to the depot', 'fromMobile': true,"
            + " 'sender': 'Jan Kowalski', 'senderId': 'a1', 'recipientId': 'u1', 'read': false}],"
            + "'translations': {'pl': {'messages': {'status': {'DRIVING': 'Driving'}}}}}").replace('\'', '"');

    private ActivityController<Map_Activity> map;
    /**
     * Returned by SignIn.signedIn; its data, requests and publish let tests check what was sent
     * and push events.
     */
    private BackEndServer server;

    @After
    public void end() throws InterruptedException {
        // Runs after each test, failed ones included, so the next test starts from a new sign-in.
        SignIn.stop();
    }

    /** The map started signed in, once the accounts and their unread counters are in. */
    private void signedIn(String json) throws Exception {
        server = SignIn.signedIn(json, "anna", "secret");
        map = SignIn.map(null);
        // accounts and cachedIndexes are static on Map_Activity, so they are checked together with
        // the instance's dataReady flag.
        SignIn.until(() -> Map_Activity.accounts != null && Map_Activity.cachedIndexes != null && map.get().dataReady);
    }

    /** The communication shortcut, as the launcher starts it, and the screen the map opens for it. */
    private AccountsList_Activity communication() throws Exception {
        ShortcutManager sm = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The app publishes the shortcut with id messageChat only after sign-in, so the test waits
        // for it.
        SignIn.until(() -> sm.getDynamicShortcuts().stream().anyMatch(s -> s.getId().equals("messageChat")));
        ShortcutInfo shortcut = sm.getDynamicShortcuts().stream().filter(s -> s.getId().equals("messageChat")).findFirst().get();
        // Clears earlier started activities, so the next one popped comes from the shortcut.
        shadowOf(map.get()).clearNextStartedActivities();
        // Delivered as a new intent to the running map, as a launcher does for an existing task.
        map.newIntent(shortcut.getIntent());
        SignIn.until(() -> shadowOf(map.get()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AccountsList_Activity.class, shadowOf(map.get()).getNextStartedActivity()).setup().get();
    }

    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        // One entry per laid-out row: the account name, followed by the badge count in brackets
        // only when the badge layout is visible.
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
        // Builds each item through the adapter with no recycled view, so every message counts,
        // including those off screen.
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
        // One driver row with one unread message.
        assertEquals("Jan Kowalski (1);", rows(accounts));
        // The forwarders tab lists only the forwarder and changes the subtitle.
        screen.findViewById(R.id.accountsList_freightForwardersButton).performClick();
        SignIn.idle();
        assertEquals("Ewa Spedycja;", rows(accounts));
        assertEquals(screen.getString(R.string.freightForwarder), ((TextView) screen.findViewById(R.id.toolbar_customSubtitle)).getText().toString());
        screen.findViewById(R.id.accountsList_driversButton).performClick();
        SignIn.idle();
        // With the drivers tab back, the first row opens the driver's conversation.
        accounts.getChildAt(0).performClick();
        SignIn.idle();
        ListView messages = screen.findViewById(R.id.msgsList);
        SignIn.until(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals("Loaded, leaving;On my way to the depot;", bubbles(messages));
        assertEquals("Jan Kowalski", ((TextView) screen.findViewById(R.id.toolbar_customTitle)).getText().toString());

        // This tap happens before any text is typed; the exact count of 3 checked below shows that
        // it stored nothing.
        screen.findViewById(R.id.send).performClick(); // nothing typed: nothing sent
        ((EditText) screen.findViewById(R.id.msgsBodyWrite)).setText("Unload at gate 3");
        screen.findViewById(R.id.send).performClick();
        // sent is the server's live array, so it grows as the server stores messages.
        JsonArray sent = server.data.getAsJsonArray("messages");
        SignIn.until(() -> sent.size() >= 3);
        // Exactly one message was added to the two already there.
        assertEquals(3, sent.size());
        JsonObject m = sent.get(2).getAsJsonObject();
        assertEquals("Unload at gate 3", m.get("data").getAsString());
        assertEquals("a1", m.get("recipientId").getAsString());
        // The sent message also appears in the conversation.
        SignIn.until(() -> messages.getAdapter().getCount() == 3);
    }

    /** What the platform does when an activity the map started for a result finishes: the map comes back with the result. */
    private void back(ActivityController<?> top, Intent started) {
        // The order follows the platform: top pauses, the map restarts, receives the result, and
        // resumes, and only then does top stop and get destroyed.
        top.pause();
        map.restart();
        // The result code and intent are read from the finishing activity's shadow.
        shadowOf(map.get()).receiveResult(started, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        map.resume();
        top.stop().destroy();
    }

    /** The unread button, the vehicle tapped in the list it opens, and the conversation the map then shows. */
    private ListView unreadConversation() throws Exception {
        Map_Activity m = map.get();
        // The badge shows the number of unread messages, here 1.
        SignIn.until(() -> m.findViewById(R.id.msgsNotify).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) m.findViewById(R.id.msgsNotify)).getText().toString());
        m.findViewById(R.id.msgsNotifyButton).performClick();
        // The unread button starts the vehicle list for a result.
        Intent open = shadowOf(m).getNextStartedActivityForResult().intent;
        // Stopped as when the list covers it.
        map.pause().stop();
        ActivityController<CarsDevicesSearchList_Activity> list = Robolectric.buildActivity(CarsDevicesSearchList_Activity.class, open).setup();
        RecyclerView cars = list.get().findViewById(R.id.carList);
        SignIn.until(() -> cars.getChildCount() > 0);
        // Only the truck, whose driver has an unread message, is listed.
        assertEquals(1, cars.getAdapter().getItemCount());
        cars.getChildAt(0).performClick();
        // Tapping a vehicle finishes the list; back then gives the map its result.
        assertTrue(list.get().isFinishing());
        back(list, open);
        ListView messages = m.findViewById(R.id.msgsList);
        SignIn.until(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
        return messages;
    }

    @Test
    public void theUnreadButtonListsTheVehicleWithUnreadMessagesAndOpensItsConversationInThePanel() throws Exception {
        signedIn(DATA);
        Map_Activity m = map.get();
        ListView messages = unreadConversation();
        SignIn.until(() -> bubbles(messages).equals("Loaded, leaving;On my way to the depot;"));
        // The three seconds confirm that the open conversation does not poll.
        SignIn.pass(3000); // the conversation left open: loaded once, and kept
        // The page of messages was requested exactly once.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("chat/system/pageable/both")).count());
        assertEquals("Loaded, leaving;On my way to the depot;", bubbles(messages));

        ((EditText) m.findViewById(R.id.msgsVP_mainView).findViewById(R.id.msgsBodyWrite)).setText("Call me");
        SignIn.tap(m.findViewById(R.id.msgsVP_mainView).findViewById(R.id.send)); // the input row lies in the window
        JsonArray sent = server.data.getAsJsonArray("messages");
        // Both the server copy and the list must have the third message.
        SignIn.until(() -> sent.size() == 3 && messages.getAdapter().getCount() == 3);
        assertEquals("a1", sent.get(2).getAsJsonObject().get("recipientId").getAsString());
        assertEquals("Call me", sent.get(2).getAsJsonObject().get("data").getAsString());
        SignIn.pass(1000); // the server's echo on the event stream comes in as well
        // The message appears once, even though the server's echo came in as well.
        assertEquals("Loaded, leaving;On my way to the depot;Call me;", bubbles(messages));
    }

    @Test
    public void aVehicleWithoutATerminalShowsThatItHasNoneInsteadOfMessages() throws Exception {
        signedIn(DATA);
        Map_Activity m = map.get();
        // the van's marker, at its position, tapped on the map
        java.util.function.Predicate<com.google.android.gms.maps.model.Marker> van = k -> Math.abs(k.position.latitude - 50.06) < 0.01;
        SignIn.until(() -> m.googleMap.markers.stream().anyMatch(van));
        m.googleMap.clickMarker(m.googleMap.markers.stream().filter(van).findFirst().get());
        SignIn.idle();
        m.findViewById(R.id.messagesBtn).performClick();
        SignIn.idle();
        // For a vehicle without a terminal, the panel shows the missing-terminal view.
        assertEquals(View.VISIBLE, m.findViewById(R.id.msgs_ktMissing).getVisibility());
    }

    /** The attach button of the map's conversation, Documents in the explorer, and a file the system picker gives back. */
    private void attach(String name, String content) throws Exception {
        Map_Activity m = map.get();
        // The attach button lies inside the panel's view pager page.
        m.findViewById(R.id.msgsVP_mainView).findViewById(R.id.msgAttach).performClick();
        ShadowActivity.IntentForResult explore = shadowOf(m).getNextStartedActivityForResult();
        // The map starts the explorer with request code 10.
        assertEquals(10, explore.requestCode);
        map.pause().stop();
        ActivityController<File_Explorer_Activity> explorer = Robolectric.buildActivity(File_Explorer_Activity.class, explore.intent).setup();
        ListView roots = explorer.get().findViewById(R.id.fileList);
        // The third root, position 2, is Documents, which starts the system picker.
        roots.performItemClick(null, 2, 2); // Documents: the system picker
        ShadowActivity.IntentForResult picker = shadowOf(explorer.get()).getNextStartedActivityForResult();
        // The file is written in the app's own external files, under Documents, before it is
        // handed back.
        File file = new File(m.getExternalFilesDir("Documents"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        Intent picked = new Intent();
        // The authority is package name plus ".provider", which must match the FileProvider the
        // app declares.
        picked.setData(FileProvider.getUriForFile(m, m.getPackageName() + ".provider", file));
        // Acts as the picker returning RESULT_OK with the content URI.
        shadowOf(explorer.get()).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // The explorer finishes once it has the file; back then hands its result to the map.
        SignIn.until(() -> explorer.get().isFinishing());
        back(explorer, explore.intent);
    }

    @Test
    public void aFileAttachedInTheConversationIsUploadedToTheDriver() throws Exception {
        signedIn(DATA);
        ListView messages = unreadConversation();
        attach("cmr.pdf", "%PDF-1.4 cmr");
        // The upload appears as a server file and as a third message in the list.
        SignIn.until(() -> server.data.has("files") && messages.getAdapter().getCount() == 3);
        JsonArray files = server.data.getAsJsonArray("files");
        // The server stores the upload as base64; decoded, it equals the written content.
        assertEquals("%PDF-1.4 cmr", new String(Base64.getDecoder().decode(files.get(0).getAsJsonObject().get("base64").getAsString())));
        assertEquals("Document", files.get(0).getAsJsonObject().get("transferName").getAsString());
        JsonObject sent = server.data.getAsJsonArray("messages").get(2).getAsJsonObject();
        assertEquals("a1", sent.get("recipientId").getAsString());
        SignIn.until(() -> bubbles(messages).contains("cmr.pdf"));
    }

    @Test
    public void aFileTheServerRefusesAsTooBigIsReportedAndNotShownAsSent() throws Exception {
        // maxUploadBytes is set to 5 just before "logged"; the 20-byte scan is over it.
        signedIn(DATA.replace("\"logged\"", "\"maxUploadBytes\": 5, \"logged\""));
        ListView messages = unreadConversation();
        attach("scan.pdf", "%PDF-1.4 a long scan");
        // The dialog's message is the error text, then " : " and the file name.
        assertEquals(map.get().getString(R.string.fileSendingError) + " : scan.pdf", SignIn.message(SignIn.dialog(map.get().getString(R.string.fileSendingError))).trim());
        // The list goes back to the two messages; no message or file is stored on the server.
        SignIn.until(() -> messages.getAdapter().getCount() == 2);
        assertEquals(2, server.data.getAsJsonArray("messages").size());
        assertTrue(!server.data.has("files"));
    }

    @Test
    public void aReceivedAttachmentIsDownloadedAndOpened() throws Exception {
        // Backticks become escaped double quotes, so data is a JSON string that itself holds the
        // file's id, name and transfer name.
        String file = "{'id': 'm-3', 'time': 1735725600, 'type': 'fileInfo', 'data': '{`fileId`:`file-9`,`fileName`:`route.pdf`,`transferName`:`Document`}',"
                + " 'fromMobile': true, 'sender': 'Jan Kowalski', 'senderId': 'a1', 'recipientId': 'u1', 'read': true},";
        // The served file file-9 is inserted just before the messages array, and the file message
        // heads that array.
        signedIn(DATA.replace("\"messages\": [", "\"files\": [{\"id\": \"file-9\", \"name\": \"route.pdf\", \"content\": \"PDF route\"}], \"messages\": ["
                + file.replace('\'', '"').replace("`", "\\\"")));
        ListView messages = unreadConversation();
        SignIn.until(() -> messages.getAdapter().getCount() == 3);
        // the panel's list lays its rows out, as the screen draws them
        messages.forceLayout();
        messages.measure(View.MeasureSpec.makeMeasureSpec(messages.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(messages.getHeight(), View.MeasureSpec.EXACTLY));
        messages.layout(messages.getLeft(), messages.getTop(), messages.getRight(), messages.getBottom());
        assertTrue(bubbles(messages).contains("route.pdf"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        shadowOf(map.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), viewer);
        shadowOf(map.get()).clearNextStartedActivities();
        // getChildAt counts visible rows only, so the third message's position is offset by the
        // first visible position.
        messages.getChildAt(2 - messages.getFirstVisiblePosition()).findViewById(R.id.msgLayout).performClick();
        // The view intent is started from the application context, so it is read from the
        // application's shadow.
        SignIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reading the data URI through the content resolver gives the served content.
        try (java.io.InputStream in = map.get().getContentResolver().openInputStream(view.getData())) {
            assertEquals("PDF route", new String(in.readAllBytes()));
        }
    }

    /**
     * The time is fixed; senderDeviceId names a device other than this one.
     */
    private static JsonObject event(String event, String id, String from, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        m.addProperty("id", id);
        m.addProperty("time", 1735726000);
        m.addProperty("type", "message");
        m.addProperty("data", text);
        m.addProperty("senderId", from);
        m.addProperty("recipientId", to);
        m.addProperty("senderDeviceId", "tablet-2");
        return m;
    }

    /** A message the server keeps and tells the open event streams of. */
    private void stored(JsonObject m) {
        // The append is made under the server object's monitor; publish then tells the open
        // streams.
        synchronized (server) {
            server.data.getAsJsonArray("messages").add(m);
        }
        server.publish(m);
    }

    @Test
    public void anOpenConversationTakesLiveTheUsersOwnMessageFromAnotherDeviceAndTheDriversAnswer() throws Exception {
        signedIn(DATA);
        // Stopped as when another screen covers it; communication still hands it the shortcut
        // intent.
        map.pause().stop();
        AccountsList_Activity screen = communication();
        RecyclerView accounts = screen.findViewById(R.id.accountsList);
        SignIn.idle();
        accounts.getChildAt(0).performClick();
        SignIn.idle();
        ListView messages = screen.findViewById(R.id.msgsList);
        // Also waits for markerHelper, the sign that the map listens to the server's events.
        SignIn.until(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2 && map.get().markerHelper != null);
        // The user's own message from another device is only published, not stored.
        server.publish(event("MSG_TO_REMOTE", "m-5", "u1", "a1", "Gate 3 is free"));
        SignIn.until(() -> messages.getAdapter().getCount() == 3);
        // The driver's answer is stored and then published.
        stored(event("MSG_FROM_REMOTE", "m-4", "a1", "u1", "At the gate"));
        SignIn.until(() -> messages.getAdapter().getCount() == 4);
        // Both arrive in the order they were sent, after the two loaded messages.
        assertTrue(bubbles(messages).endsWith("Gate 3 is free;At the gate;"));
    }
}
