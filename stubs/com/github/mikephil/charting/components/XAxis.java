/* Stand-in for MPAndroidChart's XAxis, on the library's AxisBase that the app keeps as app.ui.ChartAxisBase. */
package com.github.mikephil.charting.components;

import app.ui.ChartAxisBase;

public class XAxis extends ChartAxisBase {
}
