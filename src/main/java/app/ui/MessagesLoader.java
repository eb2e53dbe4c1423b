/*
 * Runs the fetch on whatever thread executes it and hands only the finished row list back through
 * runOnUiThread. The fetch fills the vehicle's messages list, and that list is copied into
 * Message2 rows in the same order while holding the vehicle's messagesLock, so the copy cannot
 * race with other writers of the list. Each row carries the first driver's account id and a
 * formatted date.
 */
package app.ui;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.util.ArrayList;
import java.util.List;

import valvirel.ChatListFragment;
import valvirel.Vehicle;

/**
 * Loads the conversation of the fragment's account off the UI thread: mode 0 the newest 200
 * messages, any other mode 200 older ones before the oldest loaded. The rows go to
 * ChatListFragment.onMessagesLoaded on the UI thread; null when nothing was loaded.
 */
public class MessagesLoader implements Runnable {
    public final ChatListFragment fragment;
    public final SwipeRefreshLayout refreshLayout;
    public final int mode;

    public MessagesLoader(ChatListFragment fragment, SwipeRefreshLayout refreshLayout, int mode) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
        this.mode = mode;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        Vehicle car = fragment.carEventHolder;
        // A fragment with no activity, or with no vehicle, ends the run silently, and
        // onMessagesLoaded is not called for this run.
        if (activity == null || car == null) return;
        Messages messages = new Messages(activity);
        // Like the map's loaders: the newest page starts 10 s ahead of now, an older page just
        // before the oldest known message time (both in seconds).
        boolean loaded = mode == 0
                ? messages.appendMessages(AccountsList_Activity.accountsByType, fragment.viewState, car, (int) ((System.currentTimeMillis() + 10000L) / 1000L), 200, false)
                : messages.prependMessages(AccountsList_Activity.accountsByType, fragment.viewState, car, car.lastMessageServerTime - 1, 200, false);
        // rows stays null when the fetch reports false. For the newest page with a current time of
        // 5,000 ms, (5000 + 10000) / 1000 gives a start of 15 seconds.
        List<Message2> rows = null;
        if (loaded) {
            rows = new ArrayList<>();
            // Without a car event the driver id is the empty string, not null, so every row gets a
            // non-null id.
            String driverId = car.carEvent != null ? car.carEvent.firstDriverAccountId : "";
            synchronized (car.messagesLock) {
                for (ChatMessage m : car.messages) {
                    // Message times are in seconds and are multiplied by 1000 to get the
                    // milliseconds formatDateTime takes; the last argument is always false here.
                    rows.add(new Message2(driverId, m.id, m.recipientId, m.type, m.attachmentType, m.sender, m.body, m.bodyId,
                            m.SpannableBody, fragment.progressHelper.formatDateTime(m.time * 1000L), m.fromMobile, m.status,
                            m.messageAttachment, m.orderInformation, false));
                }
            }
        }
        // rows is reassigned above, so this final copy is what lets the anonymous Runnable capture
        // the list.
        final List<Message2> result = rows;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatListFragment.onMessagesLoaded(fragment, result, refreshLayout);
            }
        });
    }
}
