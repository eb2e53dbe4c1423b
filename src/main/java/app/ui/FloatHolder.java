/*
 * Chart entry whose deprecated getValue returns the inherited entryValue field directly.
 */
package app.ui;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class FloatHolder extends ChartEntry2 {

    @Deprecated
    @Override
    public float getValue() {
        return entryValue;
    }
}
