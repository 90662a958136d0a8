/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting): the legend (one entry per data set).
 */
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private int textColor = 0xFF000000;
    private float textSize = 9f;
    private boolean enabled = true;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /** In dp. */
    public void setFormSize(float size) {
        // Kept in dp here; the library converts it to pixels.
        this.formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** In dp. */
    public void setTextSize(float size) {
        // Also kept in dp, unlike the library's pixel conversion.
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
