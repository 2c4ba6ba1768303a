/*
 * Stand-in for MPAndroidChart's Legend (library not served): where and how the chart draws one
 * form (a square or a line in the data set's colour) and label per data set or stack, in a row
 * above or below the chart (drawn over it when drawInside is set).
 */
package com.github.mikephil.charting.components;

/**
 * Unlike MPAndroidChart, setOrientation ignores its argument and there is no VERTICAL orientation,
 * and forms are limited to SQUARE and LINE, without CIRCLE, NONE and the others.
 */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    /** Entries are always laid out in one row here. */
    public enum LegendOrientation { HORIZONTAL }

    public enum LegendForm { SQUARE, LINE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private boolean drawInside;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setOrientation(LegendOrientation value) {
    }

    public void setForm(LegendForm value) {
        form = value;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
