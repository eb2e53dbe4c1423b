/* Stand-in for MPAndroidChart's DataSet, on the library's BaseDataSet that the app keeps as app.ui.BaseDataSet:
   the entries and their range. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import app.ui.BaseDataSet;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {
    public enum Rounding { CLOSEST }

    public final List<T> entries;
    public float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;

    public DataSet(List<T> entries, String label) {
        super(label);
        this.entries = entries != null ? entries : new ArrayList<>();
        // The range is found only here, so entries added to the list later are left out of it.
        for (T e : this.entries) {
            xMin = Math.min(xMin, e.x);
            xMax = Math.max(xMax, e.x);
            yMin = Math.min(yMin, e.y);
            yMax = Math.max(yMax, e.y);
        }
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }
}
