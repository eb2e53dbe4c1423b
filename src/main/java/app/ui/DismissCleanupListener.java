/*
 * Dialog dismiss listener that, when a dialog closes, removes the entry under key 0 from the
 * shared CustomDialogHelper registry; it throws NullPointerException if constructed without a
 * target.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final CustomDialogHelper target;

    public DismissCleanupListener(CustomDialogHelper target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        Objects.requireNonNull(target);
        Map<Integer, CustomDialogHelper> registry = CustomDialogHelper.instances;
        if (registry != null) {
            // Key 0 is removed no matter which helper this listener holds; the target only has to
            // be non-null.
            Integer key = 0;
            ((HashMap) registry).remove(key);
        }
    }
}
