/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting): y-axis label settings.
 */
package com.github.mikephil.charting.utils;

public class YLabels {

    public enum YLabelPosition {
        LEFT, RIGHT, BOTH_SIDED
    }

    private YLabelPosition position = YLabelPosition.LEFT;
    private ValueFormatter formatter;
    private int labelCount = 6;
    private int textColor = 0xFF000000;
    private float textSize = 10f;

    public void setPosition(YLabelPosition position) {
        this.position = position;
    }

    public YLabelPosition getPosition() {
        return position;
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public ValueFormatter getFormatter() {
        return formatter;
    }

    /** Text of a y value: through the formatter when one is set. */
    public String getFormattedLabel(float value) {
        if (formatter != null) {
            return formatter.getFormattedValue(value);
        }
        return new java.text.DecimalFormat("###,###,##0.#").format(value);
    }

    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
