// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting.charts.LineChart): keeps the touch and axis
// settings and draws the enabled axis lines (no caller hands it data, so there is no line to plot).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis leftAxis = new YAxis();
    private final YAxis rightAxis = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleXEnabled = true, scaleYEnabled = true, dragEnabled = true, doubleTapToZoomEnabled = true;

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * These touch flags are only stored; unlike the library's chart, nothing here zooms or drags.
     */
    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftAxis : rightAxis;
    }

    private boolean drawsLine(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawAxisLineEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (drawsLine(xAxis)) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? h - 1 : 0;
            canvas.drawLine(0, y, w, y, paint);
        }
        if (drawsLine(leftAxis)) canvas.drawLine(0, 0, 0, h, paint);
        if (drawsLine(rightAxis)) canvas.drawLine(w - 1, 0, w - 1, h, paint);
    }
}
