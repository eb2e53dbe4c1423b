/*
 * One static map shared by all callers; clear empties it in place and does nothing while it is
 * still null.
 */
package app.ui;

import java.util.Map;

/**
 * Chat notifications still pending, by sender id.
 */
public final class PendingNotifications {
    public static Map<String, Integer> animationCache;

    public static void clear() {
        if (animationCache != null) animationCache.clear();
    }
}
