/*
 * A chart entry for pie data whose x accessor is deprecated.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.util.Log;

@SuppressLint("ParcelCreator")
public class PieEntry extends ChartEntry2 {
    /**
     * Logs a notice at info level, then still returns the stored x.
     */
    @Override
    @Deprecated
    public float getX() {
        Log.i("DEPRECATED", "Pie entries do not have x values");
        return x;
    }
}
