/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.data;

public class PieData {
    public final String[] labels;
    public final PieDataSet dataSet;

    public PieData(String[] labels, PieDataSet dataSet) {
        this.labels = labels;
        this.dataSet = dataSet;
    }
}
