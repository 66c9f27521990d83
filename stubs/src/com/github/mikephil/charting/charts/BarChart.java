/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis(), right = new YAxis();
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return left;
    }

    public YAxis getAxisRight() {
        return right;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Unlike the library, this draws no axes, grid lines, legend or description, so the axis
     * settings are never read; empty data leaves the view blank.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.dataSet.entries.isEmpty()) return;
        float max = 0;
        for (BarEntry e : data.dataSet.entries) max = Math.max(max, e.value);
        int n = data.dataSet.entries.size();
        float slot = getWidth() / (float) n, base = getHeight() - 40f;
        for (BarEntry e : data.dataSet.entries) {
            float top = max <= 0 ? base : base - (base - 10f) * e.value / max;
            paint.setColor(data.dataSet.colorAt(e.index));
            canvas.drawRect(e.index * slot + slot * 0.15f, top, (e.index + 1) * slot - slot * 0.15f, base, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.labels[e.index], e.index * slot + slot * 0.15f, getHeight() - 8f, paint);
        }
    }
}
