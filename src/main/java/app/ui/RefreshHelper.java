/*
 * Adapts one object to five listener or callback interfaces by storing a type code plus two
 * untyped references, so each callback casts those references back to the pair its constructor
 * stored. Each constructor fixes `kind`, and only the callbacks that match that pairing work; the
 * rest fail at their casts. Swipe refreshes start background loaders guarded by an `isDownloading`
 * flag. A finished token request hashes the token and compares it with a stored hash before it
 * starts a sync thread.
 */
package app.ui;

import valvirel.MapSyncTask;
import androidx.appcompat.widget.PopupMenu;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import valvirel.ChatListFragment;
import valvirel.Vehicle;

public final class RefreshHelper implements SynchronizationGuard.CriticalSection,
                                             SwipeRefreshLayout.OnRefreshListener,
                                             PopupMenu.OnDismissListener,
                                             LicenseDialogHelper.LicenseCallback,
                                             OnCompleteListener {
    /**
     * Set by the constructor and never changed: 0 for the uploader, 1 for the map, 2 for the
     * popup, 3 for the license item, 4 for the chat list and 5 for the token request. Only
     * `onRefresh` reads it; the other callbacks assume their pairing.
     */
    public final int    kind;
    public final Object host;
    /**
     * Holds the second constructor argument whatever its type, whether a view, a transport
     * context, account settings or map actions.
     */
    public final Object refreshLayout;

    public RefreshHelper(ViewGroup parent, View view) {
        this.kind           = 2;
        this.host           = parent;
        this.refreshLayout  = view;
    }

    // Valid only for kind 2: the popup's anchor view is taken off the row when the menu closes.
    @Override
    public void onDismiss(PopupMenu menu) {
        ((ViewGroup) this.host).removeView((View) this.refreshLayout);
    }

    public RefreshHelper(Uploader uploader, TransportContext context) {
        this.kind           = 0;
        this.host           = uploader;
        this.refreshLayout  = context;
    }

    @Override
    public Object execute() {
        // Valid only for kind 0. On any other instance these casts throw ClassCastException.
        // The uploader loads the context's batch, sends it and records the outcome; nothing waits.
        ((Uploader) this.host).upload((TransportContext) this.refreshLayout, 1, () -> { });
        // The critical section produces no value, so its caller always gets null.
        return null;
    }

    public RefreshHelper(Map_Activity mapActivity, SwipeRefreshLayout refreshLayout) {
        this.kind = 1;
        this.host = mapActivity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        // Only kinds 1 and 4 should get here. The default branch casts host to ChatListFragment,
        // so any other kind fails at that cast.
        switch (this.kind) {
            case 1: {
                Map_Activity activity = (Map_Activity) this.host;
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) this.refreshLayout;
                Vehicle selectedCar = activity.findSelectedPin();
                // A refresh runs only when a pin is selected, that vehicle is a mobile device, no
                // download is running and it has a server time. Any failed check stops the spinner
                // at once.
                if (selectedCar != null && activity.isMobileDevice(selectedCar) && !activity.helperCache.isDownloading && selectedCar.lastMessageServerTime != 0) {
                    // The flag is set before the thread starts, so a second swipe during the
                    // download takes the else branch. It is not cleared here.
                    activity.helperCache.isDownloading = true;
                    new Thread(new MapSyncTask(activity, selectedCar, refresh)).start();
                } else {
                    refresh.setRefreshing(false);
                }

            } break;
            default: {
                ChatListFragment fragment = (ChatListFragment) this.host;
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) this.refreshLayout;
                if (fragment.carEventHolder != null && !fragment.viewState.isDownloading && fragment.carEventHolder.lastMessageServerTime != 0) {
                    fragment.viewState.isDownloading = true;
                    // An older loader that is still alive is interrupted before its field is
                    // replaced, so at most one thread stays referenced.
                    if (fragment.loadThread != null && fragment.loadThread.isAlive()) {
                        fragment.loadThread.interrupt();
                    }

                    fragment.loadThread = new Thread(new MessagesLoader(fragment, refresh, 1));
                    // As a non-daemon thread, the loader keeps the JVM running until it finishes.
                    fragment.loadThread.setDaemon(false);
                    fragment.loadThread.start();
                } else {
                    refresh.setRefreshing(false);
                }

            } break;
        }

    }

    public RefreshHelper(ItemSelectionHelper holder, AccountSettings account) {
        this.kind           = 3;
        this.host           = holder;
        this.refreshLayout  = account;
    }

    /**
     * Rebinds the row at `position` first, then reapplies the selection only when the holder's
     * current key is non-empty and equal to the account's key. For example, keys "A" and "A"
     * trigger `applySelection`, while a null or empty current key only rebinds.
     */
    public void refreshItem(int position) {
        ItemSelectionHelper holder = (ItemSelectionHelper) this.host;
        AccountSettings settings = (AccountSettings) this.refreshLayout;
        holder.adapter.notifyItemChanged(position);
        if (holder.currentLicenseKey != null && !holder.currentLicenseKey.isEmpty() && holder.currentLicenseKey.equals(settings.licenseKey)) {
            ItemSelectionHelper.applySelection(holder, position);
        }

    }

    public RefreshHelper(ChatListFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.kind = 4;
        this.host = fragment;
        this.refreshLayout = refreshLayout;
    }

    public RefreshHelper(NotificationController controller, NotificationController.MapActions actions) {
        this.kind = 5;
        this.host = controller;
        this.refreshLayout = actions;
    }

    @Override
    public void onComplete(Task task) {
        NotificationController controller = (NotificationController) this.host;
        NotificationController.MapActions actions = (NotificationController.MapActions) this.refreshLayout;
        Objects.requireNonNull(controller);
        // On failure the exception is logged and nothing else happens; no hash is computed and no
        // sync starts.
        if (!task.isSuccessful()) {
            task.getException();
            Logger2.error("(FirebaseMessaging.getToken()) registration token failed " + task.getException(), (Throwable)null);
        } else {
            String token = (String)task.getResult();
            AppUtils appUtils = AppUtils.InstanceHolder.instance;
            // Returns null when no hash has been stored yet. Because `equals(null)` is false, the
            // first token after install always passes the hash check below.
            String keptHash = appUtils.getPrefString(controller.context, "common_cfg", "tokenHash", (String)null);
            String key = null;
            try {
                // decode the obfuscated string: two seed bytes, then the shifted and xor-masked payload
                byte[] encoded = Base64.decode("LvYcGxpsdg==", 2);
                // Inputs shorter than three bytes skip decoding, and key then stays null.
                if (encoded.length >= 3) {
                    // The first two bytes form a 16-bit seed, and every later byte is unmasked
                    // with that seed multiplied by its 1-based position.
                    int seed = encoded[0] << 8 & 0xffff | encoded[1] & 0xff;
                    byte[] decoded = new byte[encoded.length - 2];
                    for (int i = 0; i < encoded.length - 2; i++) {
                        decoded[i] = (byte) ((encoded[i + 2] - 119) ^ (i + 1) * seed);
                    }
                    key = new String(decoded, StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                Logger2.error("(dec) ".concat("LvYcGxpsdg=="), e);
                // If decoding fails the key falls back to empty, and the token is still hashed
                // with it.
                key = "";
            }
            // Hashing always happens on success, even when `actions` is null and the result goes
            // unused.
            String tokenHash = appUtils.computeHash(key, token);
            if (actions != null) {
                // Assumes every `MapActions` passed in is a `MapListener`; any other
                // implementation throws `ClassCastException` here.
                Map_Activity activity = ((MapListener)actions).activity;
                // The sync starts only while the activity window is alive and the token is
                // non-empty, and not again while the hash kept from its registration matches.
                if (!activity.isWindowDestroyed() && token != null && !token.isEmpty() && !tokenHash.equals(keptHash)) {
                    (new Thread(new SyncTask(activity, token, 2))).start();
                }
            }
        }

    }
}
