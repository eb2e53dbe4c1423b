/* Stand-in for MPAndroidChart's Legend, on the library's ComponentBase that the app keeps as app.ui.BaseLabel. */
package com.github.mikephil.charting.components;

import app.ui.BaseLabel;

public class Legend extends BaseLabel {
    /**
     * Only DEFAULT here, and the chart always draws squares; the library also has SQUARE, CIRCLE
     * and LINE.
     */
    public enum LegendForm { DEFAULT }
}
