/*
 * Reads and writes a view's state description as a CharSequence, and reports whether two values
 * differ.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

public class StateDescriptionDelegate extends ViewProperties.ViewCompatDelegate {
    public StateDescriptionDelegate(int v, Class<?> clazz, int in, int fl) {
        super(v, clazz, in, fl);
    }

    @Override
    public void setStateDescription(View view, Object o) {
        view.setStateDescription((CharSequence) o);
    }

    @Override
    public Object getStateDescription(View view) {
        return view.getStateDescription();
    }

    @Override
    public boolean areStateDescriptionsDifferent(Object value1, Object value2) {
        // TextUtils.equals treats two nulls as equal, so null against null counts as unchanged.
        return !TextUtils.equals((CharSequence) value1, (CharSequence) value2);
    }
}
