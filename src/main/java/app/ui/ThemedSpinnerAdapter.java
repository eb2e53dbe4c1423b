/*
 * SpinnerAdapter that also lets callers get and set the Resources.Theme for its drop-down views.
 */
package app.ui;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

public interface ThemedSpinnerAdapter extends SpinnerAdapter {
    Resources.Theme getDropDownViewTheme();

    void setDropDownViewTheme(Resources.Theme theme);
}
