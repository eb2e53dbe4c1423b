/*
 * Resolves the Intent that leads up to an activity's parent screen. The platform's own answer is
 * tried first. Otherwise the parent's class name is read from the activity's manifest entry, from
 * its parentActivityName or from its PARENT_ACTIVITY meta-data. A parent that has no parent of its
 * own gets a main-activity launcher intent, and any other parent gets a plain explicit intent.
 */
package app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public final class ActivityNavigation {
    public static Intent getParentIntent(Activity activity) {
        Intent parentIntent = activity.getParentActivityIntent();
        if(parentIntent != null)
            return parentIntent;

        // A lookup failure for the caller's own activity is rethrown as IllegalArgumentException,
        // but a failure for the parent below only yields null.
        String parentName;
        try {
            parentName  = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }

        if(parentName == null)
            return null;

        // The parent is resolved inside the calling activity's package, unlike buildParentIntent,
        // which uses the package of the given component.
        ComponentName target = new ComponentName(activity, parentName);

        try {
            String grandparentName = getParentActivityName(activity, target);
            if(grandparentName == null)
                return Intent.makeMainActivity(target);

            return new Intent().setComponent(target);
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // activity lookup flags depend on the platform level
        int flags = 640;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            flags = 269222528;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            flags = 787072;
        }

        // The declared parentActivityName takes precedence, and the support-library meta-data key
        // is the fallback.
        ActivityInfo info = packageManager.getActivityInfo(componentName, flags);
        String parent = info.parentActivityName;
        if(parent != null)
            return parent;

        Bundle metaData = info.metaData;
        if(metaData == null)
            return null;

        String fromMetaData = metaData.getString("android.support.PARENT_ACTIVITY");
        if(fromMetaData == null)
            return null;

        // A leading dot makes the name relative to the context's package, so package "app.ui" and
        // value ".Home" give "app.ui.Home".
        if(fromMetaData.charAt(0) == '.')
            return context.getPackageName() + fromMetaData;

        return fromMetaData;
    }

    /**
     * Same result as the fallback path of getParentIntent, but lookup failures propagate to the
     * caller.
     */
    public static Intent buildParentIntent(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String componentClassName = getParentActivityName(context, componentName);
        if (componentClassName == null)
            return null;

        ComponentName target = new ComponentName(componentName.getPackageName(), componentClassName);
        String grandparentName = getParentActivityName(context, target);
        if(grandparentName == null)
            return Intent.makeMainActivity(target);

        return new Intent().setComponent(target);
    }
}
