/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    public boolean enabled = true;
    public LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    public float xEntrySpace, yEntrySpace;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * No chart here reads this; the library places the legend by it.
     */
    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
