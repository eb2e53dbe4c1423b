/* Stand-in for MPAndroidChart's IDataSet, as the library's BaseDataSet (kept by the app as app.ui.BaseDataSet)
   implements it. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {
    List<Integer> getColors();

    YAxis.AxisDependency getAxisDependency();

    int getColor(int index);

    int getColor();

    String getLabel();

    int getValueColor(int index);

    PointF getStyle();

    ValueFormatter getValueFormatter();

    float getTextSize();

    Typeface getValueTypeface();

    Legend.LegendForm getForm();

    float getFormSize();

    boolean isDrawIcons();

    float getFormLineWidth();

    DashPathEffect getFormDashPathEffect();

    boolean isHighlightEnabled();

    boolean isDrawValues();

    boolean isValueFormatterNull();

    boolean isVisible();

    void setValueFormatter(ValueFormatter formatter);

    int getEntryCount();

    float getYMin();

    float getYMax();
}
