/*
 * Holds an Activity together with a ResolveInfo in two final fields set once by the constructor.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ResolveInfo;

public class ResolvedActivity {
    public final Activity activity;
    public final ResolveInfo resolveInfo;

    public ResolvedActivity(Activity activity, ResolveInfo resolveInfo) {
        this.activity = activity;
        this.resolveInfo = resolveInfo;
    }
}
