/* Stand-in for MPAndroidChart's DefaultValueFormatter: grouped thousands and a fixed number of decimals. */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class DefaultValueFormatter extends ValueFormatter {
    public final int decimalDigits;
    private final DecimalFormat format;

    public DefaultValueFormatter(int digits) {
        decimalDigits = digits;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < digits; i++) pattern.append(i == 0 ? ".0" : "0");
        format = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
