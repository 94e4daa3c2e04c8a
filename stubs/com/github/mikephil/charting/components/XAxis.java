// A stand-in for MPAndroidChart's x axis, with the setters HistoryChartFragment uses.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis extends ComponentBase {
    // Where the labels are drawn
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean everyPoint;
    private boolean keepEdgeLabelsInside;
    private IndexAxisValueFormatter formatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    // true: a label at every whole x value; false: only the first and last ones
    public void setGranularityEnabled(boolean enabled) {
        // In MPAndroidChart, granularity sets a minimum step between axis labels; it does not
        // limit the labels to the first and last ones.
        everyPoint = enabled;
    }

    // true: the first and last labels are moved inside the chart instead of being cut off
    public void setAvoidFirstLastClipping(boolean enabled) {
        keepEdgeLabelsInside = enabled;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public boolean isEveryPoint() {
        return everyPoint;
    }

    public boolean isKeepEdgeLabelsInside() {
        return keepEdgeLabelsInside;
    }

    // The label of an x value: from the formatter, else the value itself
    public String getLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
