/* Stand-in for MPAndroidChart's YAxis, on the library's AxisBase that the app keeps as app.ui.ChartAxisBase. */
package com.github.mikephil.charting.components;

import app.ui.ChartAxisBase;

public class YAxis extends ChartAxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public final AxisDependency axisDependency;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }
}
