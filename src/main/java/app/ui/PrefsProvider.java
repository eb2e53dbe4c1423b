/*
 * Three static names for one lookup: get and getPreferences both delegate to getDefaultPrefs, so
 * for a given context all three return the same default SharedPreferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences: the selected license key, the track settings and the report
 * interval choices.
 */
public class PrefsProvider {
    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getDefaultPrefs(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefaultPrefs(context);
    }
}
