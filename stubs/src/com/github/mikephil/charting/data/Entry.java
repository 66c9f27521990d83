/* Stand-in for the chart library (not served by any registry): only the members the app calls, drawing plain bars and slices. */
package com.github.mikephil.charting.data;

public class Entry {
    public final float value;
    public final int index;

    public Entry(float value, int index) {
        this.value = value;
        this.index = index;
    }
}
