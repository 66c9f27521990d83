/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart {
    private PieData data;
    private boolean rotationEnabled = true, drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean draw) {
        drawSliceText = draw;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * Unlike the library, the rotation and slice-text settings are only stored: there is no touch
     * rotation and no slice labels, and the legend always sits right of the pie.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        float total = 0;
        for (Entry e : data.dataSet.entries) total += e.value;
        float size = Math.min(getWidth() / 2f, getHeight()) - 10f;
        RectF oval = new RectF(5f, 5f, 5f + size, 5f + size);
        float angle = -90f;
        for (Entry e : data.dataSet.entries) {
            float sweep = total <= 0 ? 0 : 360f * e.value / total;
            paint.setColor(data.dataSet.colorAt(e.index));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
            if (legend.enabled) {
                float y = 40f + e.index * (paint.getTextSize() + legend.yEntrySpace * 2);
                canvas.drawRect(size + 20f, y - 20f, size + 40f, y, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(data.labels[e.index], size + 50f + legend.xEntrySpace, y, paint);
            }
        }
    }
}
