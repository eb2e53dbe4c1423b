/* Stand-in for MPAndroidChart's LineChart (MPAndroidChart is not served here): a small chart view that draws the
   data sets it is given as lines in their colours, over the grid and labels of its enabled axes, with its legend,
   description and highlight. The settings, the zoom and the visible range the app sets are kept as state; a tap
   highlights the nearest entry and tells the listener, a drag moves the visible range. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import app.ui.ChartLabel;

public class LineChart extends View {
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    public final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    public final Legend legend = new Legend();
    public ChartLabel description = new ChartLabel();
    public LineData data;
    public Highlight highlight;
    public OnChartValueSelectedListener listener;
    public String noDataText = "No chart data available.";
    public boolean drawGridBackground, drawBorders, dragEnabled = true, scaleXEnabled = true, scaleYEnabled = true,
            doubleTapToZoomEnabled = true, keepPositionOnRotation, highlightPerTapEnabled = true,
            highlightPerDragEnabled = true;
    public int gridBackgroundColor = Color.rgb(240, 240, 240);
    /** Zoom factors (1 shows the whole range) and the lowest x value shown; the y axis always shows its whole range. */
    public float zoomX = 1f, zoomY = 1f, lowestVisibleX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final GestureDetector gestures;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only taps and drags are handled. The library's pinch zoom, double-tap zoom and highlight
        // on drag, which the scale, double-tap and per-drag flags govern, do nothing in this stub.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (highlightPerTapEnabled && data != null) highlightValue(nearest(e.getX()), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragEnabled || content.width() <= 0) return false;
                lowestVisibleX = clampX(lowestVisibleX + dx / content.width() * visibleXRange());
                invalidate();
                return true;
            }
        });
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setKeepPositionOnRotation(boolean enabled) {
        keepPositionOnRotation = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(ChartLabel description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Sets the data, fits both y axes to its range with labelCount evenly spaced labels, and shows it from its lowest x. */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        if (data != null && data.entryCount > 0) {
            for (YAxis a : new YAxis[]{axisLeft, axisRight}) {
                a.computeMinMax(data.dataMin, data.dataMax);
                // This always makes exactly labelCount labels, evenly spaced from axisMin. The
                // library rounds the step to a rounder interval unless the count is forced, so its
                // labels can differ.
                float step = a.axisRange / Math.max(1, a.labelCount - 1);
                a.visibleCount = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
                a.entries = new float[a.labelCount];
                for (int i = 0; i < a.labelCount; i++) a.entries[i] = a.axisMin + i * step;
            }
            lowestVisibleX = clampX(data.xMin);
        }
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public float getYChartMax() {
        return Math.max(axisLeft.axisMax, axisRight.axisMax);
    }

    public float getYChartMin() {
        return Math.min(axisLeft.axisMin, axisRight.axisMin);
    }

    /** Multiplies the zoom (never below 1), keeping the x value under pixel x where it is. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float before = visibleXRange();
        float pivot = content.width() > 0 ? lowestVisibleX + (x - content.left) / content.width() * before : lowestVisibleX;
        zoomX = Math.max(1f, zoomX * scaleX);
        zoomY = Math.max(1f, zoomY * scaleY);
        if (before > 0) lowestVisibleX = clampX(pivot - (pivot - lowestVisibleX) * visibleXRange() / before);
        invalidate();
    }

    /**
     * yValue and axis are ignored here, so only x moves; the library centres the view on both
     * values.
     */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        lowestVisibleX = clampX(xValue - visibleXRange() / 2);
        invalidate();
    }

    /** A null highlight clears it; with callListener the listener hears of the entry under it, or of nothing. */
    public void highlightValue(Highlight high, boolean callListener) {
        highlight = high;
        if (callListener && listener != null) {
            Entry e = null;
            if (high != null && data != null && high.dataSetIndex >= 0 && high.dataSetIndex < data.dataSets.size())
                for (Entry c : ((LineDataSet) data.dataSets.get(high.dataSetIndex)).entries)
                    if (c.x == high.x) e = c;
            if (e == null) listener.onNothingSelected();
            else listener.onValueSelected(e, high);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private float visibleXRange() {
        return data == null || data.entryCount == 0 ? 0f : (data.xMax - data.xMin) / zoomX;
    }

    private float clampX(float x) {
        return data == null || data.entryCount == 0 ? x : Math.max(data.xMin, Math.min(x, data.xMax - visibleXRange()));
    }

    private float xPx(float x) {
        float range = visibleXRange();
        return content.left + (range > 0 ? (x - lowestVisibleX) / range : 0.5f) * content.width();
    }

    private float yPx(YAxis axis, float y) {
        return content.bottom - (y - axis.axisMin) / axis.axisRange * content.height();
    }

    /** The visible entry nearest in x to pixel px, over all visible data sets. */
    private Highlight nearest(float px) {
        float x = lowestVisibleX + (px - content.left) / Math.max(1f, content.width()) * visibleXRange();
        Highlight best = null;
        for (int i = 0; i < data.dataSets.size(); i++) {
            LineDataSet set = (LineDataSet) data.dataSets.get(i);
            if (!set.visible || !set.highlightEnabled) continue;
            for (Entry e : set.entries)
                if (best == null || Math.abs(e.x - x) < Math.abs(best.x - x)) best = new Highlight(e.x, e.y, i);
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), pad = Utils.convertDpToPixel(5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        if (data == null || data.entryCount == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText(noDataText, w / 2, h / 2, paint);
            return;
        }
        paint.setTextSize(axisRight.size);
        float left = axisLeft.enabled && axisLeft.drawLabels ? paint.measureText(axisLeft.getLongestLabel()) + 2 * pad : 0;
        float right = axisRight.enabled && axisRight.drawLabels ? paint.measureText(axisRight.getLongestLabel()) + 2 * pad : 0;
        float bottom = (xAxis.enabled && xAxis.drawLabels ? xAxis.size + 2 * pad : 0) + (legend.enabled ? 2 * legend.size : 0);
        content.set(left, axisRight.size, w - right, h - bottom);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        for (YAxis a : new YAxis[]{axisLeft, axisRight}) {
            if (!a.enabled) continue;
            boolean onLeft = a.axisDependency == YAxis.AxisDependency.LEFT;
            paint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            paint.setTextSize(a.size);
            paint.setStrokeWidth(a.gridLineWidth);
            for (int i = 0; i < a.entries.length; i++) {
                float y = yPx(a, a.entries[i]);
                if (a.drawGridLines) {
                    paint.setColor(a.gridColor);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
                if (a.drawLabels) {
                    paint.setColor(a.color);
                    canvas.drawText(a.getLabel(i), onLeft ? content.left - pad : content.right + pad, y + a.size / 3, paint);
                }
            }
            if (a.drawAxisLine) {
                paint.setColor(a.axisColor);
                float x = onLeft ? content.left : content.right;
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        // Five evenly spaced x labels and no x grid lines are drawn here, while the library draws
        // x grid lines by default and places labels by the axis's label count.
        if (xAxis.enabled && xAxis.drawLabels) {
            paint.setColor(xAxis.color);
            paint.setTextSize(xAxis.size);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i <= 4; i++) {
                float x = lowestVisibleX + i * visibleXRange() / 4;
                canvas.drawText(xAxis.getFormatter().getFormattedValue(x), xPx(x), content.bottom + pad + xAxis.size, paint);
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        canvas.save();
        canvas.clipRect(content);
        // Entry values are never written beside the points here, while the library draws them for
        // sets whose drawValues is on.
        for (ILineDataSet s : data.dataSets) {
            LineDataSet set = (LineDataSet) s;
            if (!set.visible || set.entries.isEmpty()) continue;
            YAxis axis = set.axisDependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            Path path = new Path();
            for (int i = 0; i < set.entries.size(); i++) {
                Entry e = set.entries.get(i);
                if (i == 0) path.moveTo(xPx(e.x), yPx(axis, e.y));
                else path.lineTo(xPx(e.x), yPx(axis, e.y));
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.lineWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            if (set.drawCircles)
                for (Entry e : set.entries) canvas.drawCircle(xPx(e.x), yPx(axis, e.y), Utils.convertDpToPixel(4f), paint);
        }
        if (highlight != null && highlight.dataSetIndex >= 0 && highlight.dataSetIndex < data.dataSets.size()) {
            LineDataSet set = (LineDataSet) data.dataSets.get(highlight.dataSetIndex);
            paint.setColor(set.highLightColor);
            paint.setStrokeWidth(set.highlightLineWidth);
            paint.setPathEffect(set.highlightDashPathEffect);
            // Only the vertical highlight line is drawn; the library also draws a horizontal one
            // by default.
            canvas.drawLine(xPx(highlight.x), content.top, xPx(highlight.x), content.bottom, paint);
            paint.setPathEffect(null);
        }
        canvas.restore();
        if (legend.enabled) {
            paint.setTextSize(legend.size);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = content.left, y = h - legend.size / 2;
            for (ILineDataSet s : data.dataSets) {
                paint.setColor(s.getColor());
                canvas.drawRect(x, y - legend.size, x + legend.size, y, paint);
                x += 1.5f * legend.size;
                String label = s.getLabel() != null ? s.getLabel() : "";
                paint.setColor(legend.color);
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + legend.size;
            }
        }
        if (description.enabled && description.description != null) {
            paint.setColor(description.color);
            paint.setTextSize(description.size);
            paint.setTextAlign(description.alignment);
            canvas.drawText(description.description, w - pad, h - pad, paint);
        }
    }
}
