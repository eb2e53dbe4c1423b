/* Stand-in for MPAndroidChart's LineDataSet: the line and highlight style the app sets. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR }

    /**
     * mode is stored only; the chart always draws straight segments.
     */
    public Mode mode = Mode.LINEAR;
    public float lineWidth = 2.5f;
    public boolean drawCircles = true;
    public int highLightColor = Color.rgb(255, 187, 115);
    public float highlightLineWidth = Utils.convertDpToPixel(0.5f);
    public DashPathEffect highlightDashPathEffect;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
