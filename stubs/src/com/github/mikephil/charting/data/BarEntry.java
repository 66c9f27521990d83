/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float value, int index) {
        super(value, index);
    }
}
