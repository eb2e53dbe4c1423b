package com.renrovel.mobile_terminal_4;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the platform does for the app at its start and Robolectric leaves to its caller: it creates
 * the content providers the manifest names (FirebaseInitProvider among them). Once per sandbox: the
 * libraries keep what the providers set up in statics (androidx.lifecycle's dispatcher runs once),
 * which Robolectric keeps from test to test, so a second run would leave them half set up.
 */
public final class AppHost {
    private AppHost() {
    }

    private static boolean installed;

    public static void installProviders() throws Exception {
        if (installed) {
            return;
        }
        installed = true;
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }
}
