/*
 * Holds the shared look and label state for one chart axis, and turns a data range into the bounds
 * the axis draws. Labels come from `entries`: each one is formatted by `getFormatter`, which keeps
 * a default formatter whose decimal digits follow `visibleCount`. `computeMinMax` widens the data
 * bounds by the offsets and stores `axisMin`, `axisMax` and `axisRange` for later reads.
 */
package app.ui;

import android.graphics.Color;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartAxisBase extends BaseLabel {
    public int gridColor = Color.GRAY;
    public float gridLineWidth = 1f;
    public int axisColor = Color.GRAY;
    public float barWidth = 1;
    public int labelColor;
    /**
     * Empty by default, so `getLongestLabel` returns "" until entries are set.
     */
    public float[] entries = new float[] {};
    /**
     * Used as the decimal digit count of the default formatter.
     */
    public int visibleCount;
    public int labelCount = 6;
    public float granularity = 1f;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean centerLabels = true;
    public float minOffset = 0f;
    public float maxOffset = 0f;
    public float axisMax = 0f;
    public float axisMin = 0f;
    public float axisRange = 0f;
    public List<LimitLine> limitLines;
    public ValueFormatter formatter;

    /**
     * Formats every entry and keeps the first label that is strictly longer than all before it, so
     * on a tie the earliest label wins.
     */
    public String getLongestLabel() {
        String longest = "";

        for (int i = 0; i < entries.length; i++) {
            String text = getLabel(i);
            if (text == null) continue;
            if (longest.length() < text.length()) longest = text;
        }
        return longest;
    }

    /**
     * An index outside the entries gives "" rather than an exception.
     */
    public String getLabel(int index) {
        if (index >= 0 && index < entries.length) {
            return getFormatter().getFormattedValue(entries[index]);
        }
        else return "";
    }

    /**
     * `&&` binds tighter than `||`, so a custom non-default formatter is never replaced. For
     * example, a default formatter with 1 digit is rebuilt when `visibleCount` is 2.
     */
    public ValueFormatter getFormatter() {
        // rebuild the default formatter when the digit count no longer matches
        if (formatter == null
                || formatter instanceof DefaultValueFormatter
                && ((DefaultValueFormatter) formatter)
                .decimalDigits != visibleCount) {
            formatter = new DefaultValueFormatter(visibleCount);
        }
        return formatter;
    }

    /**
     * Sizes are given in dp and stored as pixels for the current screen density.
     */
    public ChartAxisBase() {
        size = Utils.convertDpToPixel(10f);
        strokeWidth = Utils.convertDpToPixel(5f);
        cornerRadius = Utils.convertDpToPixel(5f);
        limitLines = new ArrayList<>();
    }

    /**
     * With dataMin 5, dataMax 5 and both offsets 0, the range becomes min 4, max 6 and `axisRange`
     * 2.
     */
    public void computeMinMax(float dataMin, float dataMax) {
        float min = dataMin - minOffset;

        float max = dataMax + maxOffset;

        // widen an empty range so the axis still has a span
        if (Math.abs(max - min) == 0) {
            max += 1;
            min -= 1;
        }
        axisMin = min;
        axisMax = max;
        // Taking the absolute value keeps the range non-negative even when the offsets push min
        // above max.
        axisRange = Math.abs(max - min);
    }
}
