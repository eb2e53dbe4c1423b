/*
 * Holds shared static state: a lock object, a checked flag and a cached reflected Method.
 */
package app.ui;

import java.lang.reflect.Method;

public class ReflectionCache {
    public static final Object CACHE_LOCK = new Object();
    public static boolean cacheChecked;

    public static Method cachedMethod;
}
