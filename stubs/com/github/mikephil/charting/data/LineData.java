/* Stand-in for MPAndroidChart's LineData: the data sets a LineChart draws, and their common range. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    public final List<ILineDataSet> dataSets;
    /**
     * One range over all sets serves both y axes, while the library keeps separate ranges for left
     * and right sets.
     */
    public float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
    public int entryCount;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        for (ILineDataSet s : dataSets) {
            // LineDataSet is the only kind of set here.
            LineDataSet set = (LineDataSet) s;
            if (set.entries.isEmpty()) continue;
            entryCount += set.entries.size();
            xMin = Math.min(xMin, set.xMin);
            xMax = Math.max(xMax, set.xMax);
            dataMin = Math.min(dataMin, set.yMin);
            dataMax = Math.max(dataMax, set.yMax);
        }
    }
}
