/*
 * Stand-in for MPAndroidChart's DataSet (library not served): the entries, label, colours and
 * drawing switches shared by LineDataSet and BarDataSet. The charts read them when drawing.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks no minimum or maximum of its values and has no way to add or remove entries, unlike
 * MPAndroidChart's DataSet.
 */
public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private float valueTextSize = 17f;

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... newColors) {
        colors.clear();
        for (int c : newColors) {
            colors.add(c);
        }
    }

    /** The colour for index i, repeating the colour list. */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Entries carry no icons in this stand-in, so there is nothing to switch. */
    public void setDrawIcons(boolean enabled) {
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
