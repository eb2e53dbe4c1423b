/*
 * Acts as the system notification listener for this app and keeps a static handle to itself while
 * connected. Other code can then cancel active notifications whose extras carry a given message
 * id. When one of the app's own grouped notifications is removed, it counts the app's remaining
 * active notifications per group and cancels a group's notification once it is the only one left.
 * Each of these paths first checks that the package is still an enabled listener.
 */
package com.renrovel.mobile_terminal_4.services;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import app.ui.NotificationHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NotificationListener extends NotificationListenerService {

    /**
     * Set in onListenerConnected and cleared in onListenerDisconnected, so it is null while the
     * system holds no live binding.
     */
    public static NotificationListener instance;

    public static void cancelByTitle(String title) {
        if (instance == null) {
            return;
        }
        // Returns early unless the user has enabled this package as a notification listener,
        // because active notifications are readable only while that access is granted.
        if (!NotificationManagerCompat.getEnabledListenerPackages(instance).contains(instance.getPackageName())) {
            return;
        }
        if (title == null || title.isEmpty()) {
            return;
        }
        // Cancels every active notification whose message id extra matches, so duplicates are all
        // removed, not just the first.
        StatusBarNotification[] active = instance.getActiveNotifications();
        for (StatusBarNotification notification : active) {
            // The match is on the string under NotificationHelper.messageIdKey, not the visible
            // title, and notifications without that extra give null and never match.
            if (title.equals(notification.getNotification().extras.getString(NotificationHelper.messageIdKey))) {
                NotificationHelper.cancelNotification(instance, notification.getId());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onListenerConnected() {
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Only removals of this app's own notifications start the group cleanup, but the super
        // call at the end runs for every removal.
        if (sbn.getPackageName().equals(this.getPackageName())) {
            String group = sbn.getNotification().getGroup();
            Set<String> enable = NotificationManagerCompat.getEnabledListenerPackages(this);
            if (enable.contains(this.getPackageName())) {
                if (group != null && !group.isEmpty()) {
                    // Count this app's active notifications per group; a group left with one entry gets that one cancelled
                    StatusBarNotification[] active = this.getActiveNotifications();
                    // Keyed by group name, which is null for ungrouped entries; notificationId
                    // ends as the last id seen. Example: ids 5 and 7 in group "a" give count 2 and
                    // id 7.
                    Map<String, NotificationGroup> m = new HashMap<>();
                    for (StatusBarNotification notification : active) {
                        if (this.getPackageName().equals(notification.getPackageName())) {
                            NotificationGroup g = m.get(notification.getNotification().getGroup());
                            if (g == null) {
                                g = new NotificationGroup();
                            }
                            g.notificationId = notification.getId();
                            g.count++;
                            m.put(notification.getNotification().getGroup(), g);
                        }
                    }
                    for (Map.Entry<String, NotificationGroup> e : m.entrySet()) {
                        String k = e.getKey();
                        NotificationGroup v = e.getValue();
                        if (group.equals(k)) {
                            // Example: only id 7 remains in group "a", so count is 1 and id 7 is
                            // cancelled.
                            if (v.count == 1) {
                                // "notification" is the value of Context.NOTIFICATION_SERVICE, and
                                // cancel is called with the id only, with no tag.
                                NotificationManager manager = (NotificationManager) getSystemService("notification");
                                if (manager != null) {
                                    manager.cancel(v.notificationId);
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onNotificationRemoved(sbn);
    }

    /**
     * Per-group tally from onNotificationRemoved: how many active notifications share the group,
     * and the id of the last one counted.
     */
    public static class NotificationGroup {
        public int notificationId;
        public int count;
    }
}
