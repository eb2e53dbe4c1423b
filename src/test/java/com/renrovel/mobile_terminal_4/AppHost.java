/*
 * Resets library singletons by reflection and then builds every content provider the manifest
 * declares, so each Robolectric test sees the providers a fresh process would have.
 * installProviders must run before the first activity of a test; SignIn.map calls it only while no
 * map is open yet.
 */
package com.renrovel.mobile_terminal_4;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.google.firebase.FirebaseApp;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the platform does for the app at its start and Robolectric leaves to its caller: it creates
 * the content providers the manifest names (FirebaseInitProvider among them). Each test is a new
 * process: the once-a-process state of the libraries (providers, caches), which outlives a test in the
 * same JVM, is cleared first.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // LifecycleDispatcher.init returns at once while this static flag is set, so it is cleared
        // to let the provider created below register with this test's Application.
        Field lifecycleStarted = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        lifecycleStarted.setAccessible(true);
        ((AtomicBoolean) lifecycleStarted.get(null)).set(false);
        // Drops the FirebaseApp instances left by an earlier test, so FirebaseInitProvider builds
        // the default one against the current Application.
        FirebaseApp.clearInstancesForTest();
        // FileProvider caches path roots per authority; an old entry would point at an earlier
        // test's directories.
        Field fileRoots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache"); // roots of the last test's files dir
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        // With the cached setting string set to null, NotificationManagerCompat parses
        // enabled_notification_listeners again on its next lookup. The package set gets an empty
        // HashSet rather than null, so a lookup that re-reads nothing still gets a set.
        for (String cached : new String[] {"sEnabledNotificationListeners", "sEnabledNotificationListenerPackages"}) {
            Field listeners = Class.forName("androidx.core.app.NotificationManagerCompat").getDeclaredField(cached);
            listeners.setAccessible(true); // the last test's notification access
            listeners.set(null, cached.endsWith("Packages") ? new java.util.HashSet<String>() : null);
        }
        // GET_PROVIDERS fills providers with the manifest's provider entries, in manifest order.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            // create(info) attaches the provider with its manifest info and runs its onCreate.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }
}
