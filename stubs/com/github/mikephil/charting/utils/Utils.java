/* Stand-in for MPAndroidChart's Utils (MPAndroidChart is not served here): dp to pixels, and the formatter data
   sets fall back to. */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class Utils {
    public static final ValueFormatter defaultValueFormatter = new DefaultValueFormatter(1);

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
