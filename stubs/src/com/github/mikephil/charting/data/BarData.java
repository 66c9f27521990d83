/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.data;

public class BarData {
    public final String[] labels;
    public final BarDataSet dataSet;

    public BarData(String[] labels, BarDataSet dataSet) {
        this.labels = labels;
        this.dataSet = dataSet;
    }
}
