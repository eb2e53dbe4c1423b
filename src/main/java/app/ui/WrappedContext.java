/*
 * Provides a ContextWrapper subclass with a static wrap helper that hands back the context it
 * receives, plus a static lock object.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;

public class WrappedContext extends ContextWrapper {
    public static final Object resourcesLock = new Object();

    /**
     * Returns baseContext itself in every case. A null argument throws on getResources because the
     * instanceof tests are false for null.
     */
    public static Context wrap(Context baseContext) {
        if (!(baseContext instanceof WrappedContext) && !(baseContext.getResources() instanceof WrappedResources)) {
            baseContext.getResources();
            int apiLevel = ApiLevel.current;
        }
        return baseContext;
    }

    protected WrappedContext() {
        super(null);
    }
}
