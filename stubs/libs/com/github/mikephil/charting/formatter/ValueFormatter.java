// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting.formatter.ValueFormatter): axis label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
