/*
 * Keeps a static map of dismissed counters, loaded lazily from shared preferences on the first
 * isPending call and written back whole as one JSON object by saveCounters. The counters field
 * stays null until isPending or clearCache runs, so direct readers must call one of them first.
 */
package app.ui;

import android.content.SharedPreferences;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Message counters the user dismissed from the unread list, by account id; such accounts are left
 * out of the unread list and of the unread total. Kept in common_cfg/dismissedCounters.
 */
public class AccountUtils {
    public static HashMap<String, Integer> counters;

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isPending(String accountId) {
        if (counters == null) {
            counters = new HashMap<>();
            try {
                // A missing key reads as an empty JSON object, so the first run starts with an
                // empty map.
                JSONObject saved = new JSONObject(prefs().getString("dismissedCounters", "{}"));
                for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
                    String key = it.next();
                    counters.put(key, saved.getInt(key));
                }
            } catch (JSONException e) {
                // On malformed JSON the entries read so far are kept; the map is already non-null,
                // so loading is not retried.
                Logger2.error("(loadCounters) ", e);
            }
        }
        // A null or empty id is never pending, even if such a key was stored.
        return !isEmpty(accountId) && counters.containsKey(accountId);
    }

    public static void saveCounters() {
        // The whole map is rewritten each time, and apply saves it asynchronously.
        prefs().edit().putString("dismissedCounters", new JSONObject(counters).toString()).apply();
    }

    public static void clearCache() {
        counters = new HashMap<>();
        saveCounters();
    }

    private static SharedPreferences prefs() {
        return MobileTerminalApp.appContext.getSharedPreferences("common_cfg", 0);
    }
}
