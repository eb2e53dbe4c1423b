/*
 * Wraps one of two jobs in a Runnable, picked by the constructor used and recorded in kind. The
 * first job hands an upload request to an Uploader. The second reads an SSE message confirmation:
 * it pulls the chat id and a sender id from the JSON, then lowers that sender's pending count in
 * the map shared on Map_Activity under Session.indexLock. After that it refreshes whichever screen
 * is showing: the accounts list or chat list fragment via posts to the main looper, or the map
 * activity's panel.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.BaseClass_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.services.NotificationListener;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import valvirel.ChatListFragment;

public final class SseMessageTask implements Runnable {

    /**
     * 0 for the upload job and 1 for the confirmation job; the other fields are read as the types
     * that kind needs.
     */
    public final int kind;
    public final Object target;
    public final Object extra;
    public final int status;
    public final Object data;

    /**
     * The upload job stores the upload's context, status and callback for Uploader.upload.
     */
    public SseMessageTask(Uploader target, TransportContext data, int status, Runnable extra) {
        kind = 0;
        this.target = target;
        this.data = data;
        this.status = status;
        this.extra = extra;
    }

    /**
     * The confirmation job keeps the activity in extra and a status that decides later whether the
     * accounts list is reloaded.
     */
    public SseMessageTask(MessageRouter target, JSONObject data, Map_Activity extra, int status) {
        kind = 1;
        this.target = target;
        this.data = data;
        this.extra = extra;
        this.status = status;
    }

    @Override
    public final void run() {

        // kind 0 runs the upload step, kind 1 handles an SSE message confirmation
        switch (kind) {

            // Only the first constructor sets a kind other than 1, so this branch serves kind 0.
            default:
                {
                    ((Uploader) target).upload((TransportContext) data, status, (Runnable) extra);
                    return;
                }

            case 1:
                {
                    MessageRouter inst = (MessageRouter) target;
                    JSONObject jObj = (JSONObject) data;
                    Map_Activity act = (Map_Activity) extra;
                    int time = status;

                    // Fails at once with a NullPointerException if the task was built without a
                    // router.
                    Objects.requireNonNull(inst);
                    AppUtils au = AppUtils.InstanceHolder.instance;
                    // The chat id comes from the outer message, before jObj is replaced by a
                    // counter entry below.
                    String chatId = au.getStringOrEmpty(jObj, "id");
                    try {
                        JSONArray counters = jObj.getJSONArray("counters");
                        // A message with an empty counters array changes nothing.
                        if (counters.length() == 0) return;

                        // With one entry the first is used, otherwise the second, so for three
                        // entries index 1 is read and index 2 is ignored.
                        jObj = counters.length() == 1 ? counters.getJSONObject(0) : counters.getJSONObject(1);
                        if (jObj == null) {
                            Logger2.error("(handleSSEMessageConfirmation:jObj2 == null)", null);
                            return;
                        }

                        String senderId = au.getStringOrEmpty(jObj, "senderId");
                        // Without a sender id nothing is cancelled, counted or refreshed.
                        if (!senderId.isEmpty()) {

                            NotificationListener.cancelByTitle(chatId);

                            // The count map is shared, so the read, decrement and write-back
                            // happen as one step under the lock.
                            synchronized (Session.indexLock) {
                                Map<String, Integer> pendingMsgs = Map_Activity.cachedIndexes;
                                if (pendingMsgs != null && !pendingMsgs.isEmpty()) {
                                    Integer msgCount = pendingMsgs.get(senderId);
                                    if (msgCount != null) {
                                        // This only changes the local Integer; the map keeps the
                                        // old value until it is put back.
                                        --msgCount;
                                        // For example a count of 1 falls to 0, so the sender's
                                        // entry, its cached animation and the pending
                                        // notifications are all cleared; a count of 3 falls to 2
                                        // and is stored back.
                                        if (msgCount <= 0) {
                                            pendingMsgs.remove(senderId);

                                            if (PendingNotifications.animationCache != null)
                                                PendingNotifications.animationCache.remove(senderId);

                                            PendingNotifications.clear();
                                        } else {
                                            pendingMsgs.put(senderId, msgCount);
                                        }
                                        // Runs whenever the sender had an entry, whether it was
                                        // removed or reduced.
                                        act.updateUnassignedCount();
                                    }
                                }
                            }

                            // When the accounts list screen is running it gets the refresh; the
                            // map activity's panel is updated only otherwise.
                            if (au.isActivityRunning(AccountsList_Activity.class, act, false)) {
                                BaseClass_Activity mainActivity = au.getMainActivity();
                                // Acts only if the main activity is exactly AccountsList_Activity,
                                // not a subclass.
                                if (mainActivity != null && AccountsList_Activity.class == mainActivity.getClass()) {
                                    AccountsList_Activity accountsList = (AccountsList_Activity) mainActivity;
                                    Fragment fragment = accountsList.getCurrentFragment();
                                    if (fragment != null) {
                                        if (AccountsList_Fragment.class.equals(fragment.getClass())) {
                                            AccountsList_Fragment accountsFragment =
                                                    (AccountsList_Fragment) accountsList.getSupportFragmentManager()
                                                            .findFragmentByTag(AccountsList_Fragment.class.toString());

                                            // A status of 4 skips the reload, sort and redraw.
                                            if (accountsFragment != null && time != 4) {
                                                accountsFragment.reloadAccounts();
                                                accountsFragment.sortAccounts();
                                                // The redraw is posted to the main looper because
                                                // this task may run on another thread.
                                                new Handler(Looper.getMainLooper()).post(new FragmentRefreshTask(accountsFragment, 1));
                                            }
                                        } else if (ChatListFragment.class.equals(fragment.getClass())) {
                                            ChatListFragment chatListFragment = (ChatListFragment) accountsList.getSupportFragmentManager()
                                                    .findFragmentByTag(ChatListFragment.class.toString());

                                            if (chatListFragment != null)
                                                new Handler(Looper.getMainLooper()).post(new ActionRunnable(chatListFragment, chatId));
                                        }
                                    }
                                }
                            } else if (act.isTiltShown) {

                                // The panel is updated whenever it is shown, even when the read
                                // mark below is not sent.
                                act.postUiUpdate();

                                if (act.selectedTabButtonId == R.id.messagesBtn
                                        && act.selectedCar != null
                                        && act.messagesAdapter != null
                                        && !act.messagesAdapter.isEmpty()) {
                                    // The message is marked as read only while the messages tab is open for a
                                    // selected car with a non-empty list.
                                    act.runOnUiThread(new SyncTask(act, chatId, 3));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // jObj may already be the chosen counter entry here, not the whole
                        // message.
                        Logger2.error("(handleSSEMessageConfirmation:JSONObject parse) -> " + jObj.toString(), e);
                    }
                }
        }

    }

}
