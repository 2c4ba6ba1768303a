/* Stand-in for MPAndroidChart's ChartData (library not served): the data sets a chart draws, and their value text style. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * Value formatter and text colour are stored here instead of being set on every data set, as
 * MPAndroidChart's ChartData does.
 */
public abstract class ChartData<T> {
    private final List<T> dataSets;
    private IValueFormatter valueFormatter;
    private int valueTextColor = 0xFF000000;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return false;
        }
        dataSets.remove(index);
        return true;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
