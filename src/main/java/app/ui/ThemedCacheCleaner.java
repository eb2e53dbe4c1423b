/*
 * Resolves a hidden platform class and one of its fields only once, caching the results in static
 * fields guarded by done flags, then empties the entry array found in the given owner.
 */
package app.ui;

import android.util.LongSparseArray;

import java.lang.reflect.Field;

// Clears the unthemed entries of android.content.res.ThemedResourceCache via reflection.
public class ThemedCacheCleaner {
    public static Class<?> themedCacheClass = null;
    public static Field unthemedEntriesField = null;
    public static Field themedCacheEntriesField = null;
    public static Field cacheField = null;

    public static boolean classLookupDone = false;
    public static boolean cacheFieldLookupDone = false;
    public static boolean themedCacheFlag = false;
    public static boolean cacheFlag = false;

    public static void clearThemedCache(Object owner) {
        // The done flags are set even when a lookup fails, so a missing class or field makes every
        // later call return at the null check without retrying.
        if (!classLookupDone) {
            try {
                themedCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ignored) { }
            classLookupDone = true;
        }
        Class<?> cls = themedCacheClass;
        if (cls == null) return;

        if (!cacheFieldLookupDone) {
            try {
                unthemedEntriesField = cls.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ignored) { }
            cacheFieldLookupDone = true;
        }
        Field fld = unthemedEntriesField;
        if (fld == null) return;

        LongSparseArray<?> entries = null;
        try {
            // owner must be an instance of the looked-up cache class; otherwise Field.get throws
            // IllegalArgumentException, which this catch does not handle.
            entries = (LongSparseArray<?>) fld.get(owner);
        } catch (IllegalAccessException ignored) { }
        if (entries != null) {
            entries.clear();
        }
    }
}
