/*
 * Holds the shared styling and display settings of a chart data set for the MPAndroidChart
 * renderer, exposed through the IDataSet getters. Subclasses supply the entries, while the
 * settings live in public fields that callers may write directly. Each getter reads its field back
 * unchanged or with a fallback. Color lookups wrap around their lists, so any entry index maps to
 * a color.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {
    public List<Integer> colors = null;
    public List<Integer> valueColors = null;
    public String label = "DataSet";
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public boolean drawValues = true;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    public float formSize = Float.NaN;
    public float formLineWidth = Float.NaN;
    public boolean drawIcons = true;
    public boolean highlightEnabled = true;
    public PointF style = new PointF();
    public float textSize = ((float) 17);
    public boolean visible = true;
    /**
     * Transient, so Java serialization skips it; while it is null, the getter hands out the
     * library's default formatter instead.
     */
    public transient ValueFormatter valueFormatter;

    public BaseDataSet(String label) {
        // Replaces the null list defaults so every data set starts with exactly one light blue bar
        // color and one black value color, which the modulo lookups below rely on.
        colors = new ArrayList<>();
        valueColors = new ArrayList<>();
        colors.add(Color.rgb(140, 234, 255));
        valueColors.add(Color.BLACK);
        this.label = label;
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    @Override
    public int getColor(int index) {
        // Cycles through the list by modulo: with three colors, index 4 gives 4 % 3 = 1, the
        // second color. The list must keep at least one entry, since an empty list makes the
        // modulo divide by zero.
        return colors.get(index % colors.size());
    }

    @Override
    public int getColor() {
        // Returns the first color no matter how many colors are set.
        return colors.get(0);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getValueColor(int index) {
        // Uses the same wraparound as getColor(int), applied to the value label colors.
        return valueColors.get(index % valueColors.size());
    }

    @Override
    public PointF getStyle() {
        return style;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter == null ? Utils.defaultValueFormatter : valueFormatter;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public Typeface getValueTypeface() {
        return null;
    }

    @Override
    public Legend.LegendForm getForm() {
        return form;
    }

    @Override
    public float getFormSize() {
        return formSize;
    }

    @Override
    public boolean isDrawIcons() {
        return drawIcons;
    }

    @Override
    public float getFormLineWidth() {
        return formLineWidth;
    }

    @Override
    public DashPathEffect getFormDashPathEffect() {
        return null;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public boolean isDrawValues() {
        return drawValues;
    }

    @Override
    public boolean isValueFormatterNull() {
        return valueFormatter == null;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        // A null argument is ignored, so a formatter that has been set cannot be cleared through
        // this method.
        if (formatter == null)
            return;
        this.valueFormatter = formatter;
    }

}
