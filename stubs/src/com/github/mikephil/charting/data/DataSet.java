/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet<T extends Entry> {
    public final List<T> entries;
    public final String label;
    public int[] colors = {0xFF2B6CB0};

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int colorAt(int i) {
        return colors[i % colors.length];
    }
}
