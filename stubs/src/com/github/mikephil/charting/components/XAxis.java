/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.components;

public class XAxis {
    public boolean enabled = true, drawGridLines = true;

    /**
     * Stored only: no chart here draws grid lines.
     */
    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
