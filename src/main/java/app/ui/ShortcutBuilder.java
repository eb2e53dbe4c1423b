/*
 * Builds one ShortcutInfo per call and registers it with the system ShortcutManager as a dynamic
 * shortcut of the app.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.Collections;

/**
 * Adds the launcher's dynamic shortcuts. A shortcut opens the map screen with the extras of a
 * notification tap (messageType and, for chat, the action), so handleNotificationIntent serves it.
 */
public class ShortcutBuilder {
    public final Map_Activity activity;

    public ShortcutBuilder(Map_Activity activity) {
        this.activity = activity;
    }

    public void addShortcut(String id, String messageType, String action, String shortLabel, String longLabel, int iconRes) {
        // A null action falls back to ACTION_VIEW, because a shortcut intent must carry an action.
        // CLEAR_TOP with SINGLE_TOP hands the intent to a map screen already running and closes
        // the screens above it, instead of stacking a new copy. The notification id extra is -1
        // for every shortcut.
        Intent intent = new Intent(activity, Map_Activity.class)
                .setAction(action != null ? action : Intent.ACTION_VIEW)
                .putExtra(NotificationHelper.notificationIdKey, -1)
                .putExtra("messageType", messageType)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, id)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setIcon(Icon.createWithResource(activity, iconRes))
                .setIntent(intent)
                .build();
        // Shortcut ids act as keys, so adding one whose id is already present updates that
        // shortcut.
        activity.getSystemService(ShortcutManager.class).addDynamicShortcuts(Collections.singletonList(shortcut));
    }
}
