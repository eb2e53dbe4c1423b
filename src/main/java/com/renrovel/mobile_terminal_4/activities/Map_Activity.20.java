package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ListView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import app.ui.AccountSettings;
import app.ui.CarState;
import app.ui.ChatMessage;
import app.ui.DownloadState;
import app.ui.IdentityStore;
import app.ui.MapCallbacks;
import app.ui.MapUpdateTask;
import app.ui.MenuItem2;
import app.ui.Message2;
import app.ui.MessageAdapter;
import app.ui.Permission;
import app.ui.Session;
import app.ui.TaskMarker;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener,
        MapCallbacks.Callback,
        MapCallbacks.Listener {

    public static AccountSettings cacheHolder;
    public static Dialog progressDialog;
    public final DownloadState helperCache = new DownloadState();

    public long lastRefreshTime;
    public Map<String, Map<String, String>> accountMap;
    public MessageAdapter messagesAdapter;

    public ListView drawerList;
    public int selectedIndex;

    /**
     * Returns null, never an empty list, when nobody is logged in or no report permission is
     * granted. Items are added in a fixed order, so an entry's index depends on which permissions
     * are present.
     */
    public final List<MenuItem2> getMenuItems() {
        if (Session.current.whoami == null)
            return null;

        List<Permission> permissions = Session.current.whoami.getPermissions();
        IdentityStore identityStore = new IdentityStore();
        List<MenuItem2> menuItemsList = new ArrayList<>();
        if (identityStore.isAllowed(permissions, "FLEET", "ROUTEANIMATION"))
            menuItemsList.add(new MenuItem2(getString(R.string.routeAnimation), 0));
        if (identityStore.isAllowed(permissions, "MANAGEMENT", "AUTOREPORTS"))
            menuItemsList.add(new MenuItem2(getString(R.string.autoReports), 0));
        if (identityStore.isAllowed(permissions, "REPORT", "EXPLOITATION"))
            menuItemsList.add(new MenuItem2(getString(R.string.exploitation), 0));
        if (identityStore.isAllowed(permissions, "REPORT", "DAILYREPORT"))
            menuItemsList.add(new MenuItem2(getString(R.string.dailyReport), 0));
        if (identityStore.isAllowed(permissions, "REPORT", "DAILYACTIVITIESREPORT"))
            menuItemsList.add(new MenuItem2(getString(R.string.routesReport), 0));

        // Callers must treat null as "no menu".
        return menuItemsList.isEmpty() ? null : menuItemsList;
    }



    public static class EmptyTask extends AsyncTask {
        public static final int DEFAULT_VALUE = 0;
        public final WeakReference<Map_Activity> activityRef;
    }

    public static class LoadMessagesTask extends AsyncTask {
        public static final int DEFAULT_VALUE = 0;
        public final WeakReference<Map_Activity> activityRef;

        public LoadMessagesTask(Map_Activity activity, TaskMarker marker) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Map_Activity activity = activityRef.get();
            // The activity is held weakly and may be gone or destroyed by now; touching its views
            // then would fail.
            if (activity != null && !activity.isWindowDestroyed()) {
                SwipeRefreshLayout swipeLayout = activity.findViewById(R.id.msgsSwipeRefresh);
                // Disabling the swipe gesture while loading keeps a second pull from starting
                // another load on top of this one.
                swipeLayout.setEnabled(false);
                swipeLayout.setRefreshing(true);
                swipeLayout.invalidate();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Expects a CarState array with the car at index 0. A null car ends the task with a
            // null result, and onPostExecute then only resets the refresh layout.
            CarState state = ((CarState[]) params)[0];
            if (state == null)
                return null;
            
            // Cleared first so a stale list from an earlier load is never shown; appendMessages
            // fills it again, and a null or empty result after the call means no messages were
            // found.
            state.messages = null;

            Map_Activity activity = activityRef.get();
            // Checked after the state is cleared, so a destroyed activity leaves state.messages
            // null.
            if (activity == null || activity.isWindowDestroyed())
                return null;

            activity.runOnUiThread(new MapUpdateTask(activity, 12));
            Messages m_msg = new Messages(activity);

            // fetch messages; the time limit is 10 s ahead of now, in seconds
            List<Message2> carMessages = new ArrayList<>();
            // The third argument is a Unix time in seconds: now plus 10000 ms, divided by 1000, so
            // a clock at 1700000000000 ms gives 1700000010. The cast to int overflows after 2038.
            if (m_msg.appendMessages(activity.accountMap, activity.helperCache, state,
                    (int) ((System.currentTimeMillis() + 10000L) / 1000L), 200, false)) {
                if (state.messages != null && !state.messages.isEmpty()) {
                    // Stays empty when there is no carEvent, so each Message2 still gets a
                    // non-null driver id.
                    String firstDriverId = "";
                    if (state.carEvent != null) {
                        firstDriverId = state.carEvent.firstDriverAccountId;
                    }

                    // Iterating under messagesLock keeps other threads that share this CarState
                    // from changing the list while it is copied into Message2 items.
                    synchronized (state.messagesLock) {
                        for (ChatMessage item : state.messages) {
                            carMessages.add(new Message2(
                                    firstDriverId,
                                    item.id,
                                    item.recipientId,
                                    item.type,
                                    item.attachmentType,
                                    item.sender,
                                    item.body,
                                    item.bodyId,
                                    item.SpannableBody,
                                    activity.sharedHelper.toDate((item.time * 1000L)),
                                    item.fromMobile,
                                    item.status,
                                    item.messageAttachment,
                                    item.orderInformation,
                                    false));
                        }
                    }

                    return carMessages;
                }
            }

            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(Object result) {
            List carMessages = (List) result;
            if (carMessages != null) {

                Map_Activity activity = activityRef.get();
                if (activity == null || activity.isWindowDestroyed())
                    return;

                // Fill in carMessages
                if (!activity.applyMessages(carMessages)) {
                    if (activity.messagesAdapter != null) {
                        activity.messagesAdapter.clearItems();
                        List items = activity.messagesAdapter.items;
                        if (items != null) {
                            items.addAll(carMessages);
                        }

                        activity.messagesAdapter.notifyDataSetChanged();
                        activity.drawerList.post(new MapUpdateTask(activity, 13));
                    }
                }

                activity.animateBottomPanel(true);
            }

            // Runs whether or not messages arrived, so the spinner started in onPreExecute is
            // always stopped and pull-to-refresh is enabled again.
            Map_Activity activity = activityRef.get();
            if (activity != null && !activity.isWindowDestroyed()) {
                SwipeRefreshLayout swipeLayout = activity.findViewById(R.id.msgsSwipeRefresh);
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(false);
            }
        }
    }

}
