/* Stand-in for MPAndroidChart's LimitLine: the app's axes keep a list of them but add none. */
package com.github.mikephil.charting.components;

/**
 * This holds no value or label, unlike the library's, and the chart draws none.
 */
public class LimitLine {
}
