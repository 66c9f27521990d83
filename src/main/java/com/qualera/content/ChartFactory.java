/*
 * Builds MPAndroidChart bar and pie chart views from parallel arrays of values and labels. Both
 * create methods convert values through the static entry helpers, where each entry's x index is
 * its array position and so selects the label at the same position. The public colors and
 * animationDuration fields are read on each create call, so changing them affects charts built
 * afterwards.
 */
package com.qualera.content;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates bar and pie charts
 *
 * @package com.qualera.content
 */
public class ChartFactory {

    private Context context;

    /**
     * Applied to the data set of every chart this factory builds.
     */
    public int[] colors = ColorTemplate.COLORFUL_COLORS;
    /**
     * Animation length in milliseconds for both chart types.
     */
    public int animationDuration = 1000;

    public ChartFactory(Context context){
        this.context = context;
    }

    /**
     * Each value becomes an entry whose x index is its position; for example {3.0, 5.5} gives
     * (3.0, 0) and (5.5, 1). Every element must be non-null, because floatValue is called on it.
     */
    public static List<BarEntry> toBarEntries(Double[] entries){
        final List<BarEntry> output = new ArrayList<>();

        final int len = entries.length;

        for(int i=0; i < len; i++){
            output.add(new BarEntry(entries[i].floatValue(), i));
        }

        return output;
    }


    /**
     * Same mapping as toBarEntries, producing plain entries for a pie data set.
     */
    public static List<Entry> toPieEntries(Double[] entries){
        final List<Entry> output = new ArrayList<>();

        final int len = entries.length;

        for(int i=0; i < len; i++){
            output.add(new Entry(entries[i].floatValue(), i));
        }

        return output;
    }


    /**
     * dataSetLabel names the data set, but the legend is disabled, so it is not shown.
     */
    public View createBarChart(Double[] values, String[] labels, String dataSetLabel){
        final BarChart chart = new BarChart(context);

        chart.setDescription("");
        chart.setClickable(false);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);


        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(true);

        final YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);  //Hide axis

        //Fix y axis to start at 0 (zero)
        yAxis.setStartAtZero(true);



        final BarDataSet dataSet = new BarDataSet(toBarEntries(values), dataSetLabel);
        dataSet.setColors(colors);

        // labels supplies the x values, matched to the entries by index.
        final BarData data = new BarData(labels, dataSet);
        chart.setData(data);
        chart.animateY(animationDuration);

        return chart;
    }


    public View createPieChart(Double[] values, String[] labels, String dataSetLabel){
        final PieChart chart = new PieChart(context);

        chart.setDescription("");
        chart.setRotationEnabled(false);
        // Slice text is off and the legend sits to the right of the chart, so the labels appear
        // only in the legend.
        chart.setDrawSliceText(false);

        final Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        final PieDataSet dataSet = new PieDataSet(toPieEntries(values), dataSetLabel);
        dataSet.setColors(colors);

        final PieData data = new PieData(labels, dataSet);
        chart.setData(data);

        chart.animateY(animationDuration);
        chart.animateX(animationDuration);

        return chart;
    }

}
