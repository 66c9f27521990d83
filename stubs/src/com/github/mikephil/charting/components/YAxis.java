/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.components;

public class YAxis extends XAxis {
    public boolean startAtZero;

    /**
     * Stored only: bars here always rise from zero.
     */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
