/*
 * Static wrapper over LayoutInflater. The parent supplies the context while root and attachToRoot
 * pass through, and with attachToRoot false the row comes back unattached.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a list row with the parent's context.
 */
public final class ViewInflater {
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
