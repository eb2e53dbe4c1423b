/*
 * Abstract source that reports whether it is ready and returns a view for an index.
 */
package app.ui;

import android.view.View;

public abstract class ViewProvider {
    public abstract boolean isReady();
    public abstract View    viewAt(int idx);
}
